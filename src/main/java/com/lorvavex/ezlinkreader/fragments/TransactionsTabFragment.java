/*
 * Shows the current card's transaction history as a list, or a no-transaction message when the
 * card has none. The card comes from the hosting CardActivity, so the host must be that activity.
 * Drawing runs from onCreateView with the freshly inflated view, and from update() with getView()
 * so the pager can refresh the tab after the card changes. Each draw builds a new adapter over the
 * card's full transaction list.
 */
package com.lorvavex.ezlinkreader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.adapters.TransactionsAdapter;
import com.lorvavex.ezlinkreader.adapters.UpdatablePagerFragment;
import com.lorvavex.ezlinkreader.domain.Card;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.Logger;

import java.util.List;

/**
 * Card transaction history tab fragment.
 */

public class TransactionsTabFragment extends Fragment implements UpdatablePagerFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab_fragment_transactions, container, false);
        drawCard(view);
        return view;
    }

    /**
     * Redraws the transactions of the current card.
     */
    @Override
    public void update() {
        Logger.debug("#: updating view..");
        drawCard(getView());
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug("#: invoked.");
        super.onAttach(context);
        // This runs before onCreateView, while getView() is still null, so this draw only logs the
        // null-view warning and the list is filled in onCreateView.
        update();
    }

    private Card getCard() {
        // The host is cast to CardActivity; a null activity, as when the fragment is not attached,
        // yields a null card, which drawCard skips.
        CardActivity parentActivity = (CardActivity) getActivity();
        return parentActivity != null ? parentActivity.getCard() : null;
    }

    private void drawCard(View view) {
        Card card = getCard();

        if (view != null && card != null) {
            ListView transactionsListView = view.findViewById(R.id.transactions);
            TextView noTransactionView = view.findViewById(R.id.no_transaction);

            List<Transaction> transactions = card.getAllTransactions(this.getContext());

            // An empty list hides the ListView and shows the no_transaction text; a non-empty list
            // does the reverse.
            if (transactions.size() > 0) {
                transactionsListView.setAdapter(new TransactionsAdapter(this.getActivity(), transactions));
                transactionsListView.setVisibility(View.VISIBLE);
                noTransactionView.setVisibility(View.GONE);
            } else {
                transactionsListView.setVisibility(View.GONE);
                noTransactionView.setVisibility(View.VISIBLE);
            }
        } else if (view == null) {
            Logger.warn("#: view is null, skipped.");
        } else {
            Logger.warn("#: card is null, skipped.");
        }
    }

}
