/*
 * Fills the card summary (balance, expiry date, serial number and issuer) from the Card held by
 * the host CardActivity. drawCard runs from onCreateView and from update. When called from
 * onAttach the view does not exist yet, so it only logs a warning. Amounts are held in cents, and
 * the expiry text turns red within 30 days of expiry.
 */
package com.lorvavex.ezlinkreader.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.adapters.UpdatablePagerFragment;
import com.lorvavex.ezlinkreader.domain.Card;
import com.lorvavex.ezlinkreader.domain.CardHelper;
import com.lorvavex.ezlinkreader.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SummaryTabFragment extends Fragment implements UpdatablePagerFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_fragment_summary, container, false);
    drawCard(view);
    return view;
  }

  @Override
  public void update() {
    Logger.debug("#: updating view..");
    drawCard(getView());
  }

  @Override
  public void onAttach(Context context) {
    Logger.debug("#: invoked.");
    super.onAttach(context);

    update();
  }

  private Card getCard() {
    // The cast requires the host to be a CardActivity. A null activity yields a null card, and
    // drawing is then skipped.
    CardActivity activity = (CardActivity)getActivity();
    return activity != null ? activity.getCard() : null;
  }

  private void drawCard(View view) {
    Card card = getCard();
    if (view != null && card != null) {
      TextView textBalance = view.findViewById(R.id.balance);
      TextView textAutoLoad = view.findViewById(R.id.auto_load_amount);
      TextView textExpiryDate = view.findViewById(R.id.expiry_date);
      TextView textSerialNo = view.findViewById(R.id.serial_no);
      TextView textIssuer = view.findViewById(R.id.issuer);

      // The balance is in cents. For example, 1234 is shown as "$12.34".
      textBalance.setText(String.format("$%.2f", card.getBalance() / 100.0));
      // The threshold is 500 cents, or $5.00. A balance of exactly 500 is shown in red.
      if (card.getBalance() > 500) {
        textBalance.setTextColor(Color.parseColor("#00cc00"));
      } else {
        textBalance.setTextColor(Color.parseColor("#cc0000"));
      }

      if (card.getAutoLoadAmount() > 0) {
        textAutoLoad.setText(String.format(getString(R.string.msg_auto_load_amount),
          card.getAutoLoadAmount() / 100.0));
        textAutoLoad.setVisibility(View.VISIBLE);
      } else {
        textAutoLoad.setVisibility(View.GONE);
      }

      // The auto-load amount is always hidden.
      textAutoLoad.setVisibility(View.GONE);

      // Chinese locales get year-month-day order with literal 年, 月 and 日 suffixes. All others get
      // day, abbreviated month and year.
      if (Locale.getDefault().getLanguage().equals("zh")) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy'年'M'月'd'日'", Locale.getDefault());

        textExpiryDate.setText(String.format(getContext().getString(R.string.msg_card_expires_on_x),
          formatter.format(card.getExpiryDate())));
      } else {
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        textExpiryDate.setText(String.format(getContext().getString(R.string.msg_card_expires_on_x),
          formatter.format(card.getExpiryDate())));
      }

      // Integer division truncates toward zero. For example, 30 days and 23 hours left gives 30,
      // which is red. A date already past gives zero or a negative value, which is also red.
      int daysToExpire = (int)((card.getExpiryDate().getTime() - (new Date()).getTime()) /
        (24 * 60 * 60 * 1000));
      if (daysToExpire <= 30) {
        textExpiryDate.setTextColor(Color.parseColor("#cc0000"));
      } else {
        textExpiryDate.setTextColor(getResources().getColor(R.color.textColorPrimary));
      }

      textSerialNo.setText(String.format(getString(R.string.msg_serial_no_x),
        CardHelper.formatCANCSN(card.getSerialNumber())));

      textIssuer.setText(CardHelper.getIssuer(getContext(), card));
    } else {
      // Logs which of the two inputs was missing. If both are null, it reports the view.
      if (view == null) {
        Logger.warn("#: view is null, skipped.");
      } else {
        Logger.warn("#: card is null, skipped.");
      }
    }
  }
}
