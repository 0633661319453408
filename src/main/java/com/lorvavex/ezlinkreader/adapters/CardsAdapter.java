/*
 * Lists the saved cards and handles the actions on each row. reload() reads every card from
 * SavedCard, sorts them by the saved preference and refreshes the list. getView binds one card per
 * row: tapping the row opens the card details, and the overflow menu can view, export, rename or
 * delete the card. Rename and delete change the stored data through SavedCard and then call
 * reload() so the list matches storage again. Delete also calls the owning CardsActivity's
 * updateView().
 */
package com.lorvavex.ezlinkreader.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.activities.CardDetailsActivity;
import com.lorvavex.ezlinkreader.activities.CardsActivity;
import com.lorvavex.ezlinkreader.domain.CardHelper;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.DateHelper;
import com.lorvavex.ezlinkreader.util.ToastHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Works only with a CardsActivity, because the export and delete actions call back into it.
 */
public class CardsAdapter extends BaseAdapter {
    // list of all saved cards
    private List<SavedCard> cards;
    private final CardsActivity activity;

    /**
     * The list is loaded and sorted as soon as the adapter is built, so getCount is valid
     * immediately.
     */
    public CardsAdapter(CardsActivity activity) {
        this.activity = activity;
        reload();
    }

    public void reload() {
        this.cards = SavedCard.getSavedCards(activity);

        // Any value other than PREF_SORT_BY_DATE, including null, falls back to sorting by name.
        String sortBy = Preferences.getCardsSortByPreference(activity);
        if (Preferences.PREF_SORT_BY_DATE.equals(sortBy))
            sortByDate();
        else
            sortByName();
        // The sorts refresh only lists of two or more cards, so a single card is refreshed here.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so a card's id changes whenever the list is re-sorted or
        // reloaded.
        return position;
    }

    /**
     * Recycled row views are rebound in full and get new listeners each time, so the click
     * handlers always act on the card now at this position, not the one the view last showed.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // if this is a new view, then we need to inflate it, else we reuse this
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_card, parent, false);
        }

        final SavedCard card = (SavedCard) getItem(position);

        View row = convertView.findViewById(R.id.row);
        TextView name = convertView.findViewById(R.id.name);
        TextView can = convertView.findViewById(R.id.can);
        TextView desc = convertView.findViewById(R.id.desc);
        TextView desc2 = convertView.findViewById(R.id.desc2);
        ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
        final ImageView moreButton = convertView.findViewById(R.id.more_button);

        name.setText(card.getDisplayName());
        can.setText(String.format(activity.getString(R.string.label_can),
                CardHelper.formatCANCSN(card.getCAN())));
        thumbnail.setImageResource(CardHelper.getIssuerCardImageResourceId(activity, card));

        desc.setText(String.format(activity.getString(R.string.msg_last_read_x),
                DateHelper.formatDateTime(activity, card.getScanDate())));

        // More than one transaction uses the plural string (5 gives msg_n_trans with 5), exactly
        // one uses the singular string, and zero or fewer shows msg_no_tran.
        if (card.getTransactionCount() > 1)
            desc2.setText(String.format(activity.getString(R.string.msg_n_trans), card.getTransactionCount()));
        else if (card.getTransactionCount() > 0)
            desc2.setText(String.format(activity.getString(R.string.msg_n_tran), card.getTransactionCount()));
        else
            desc2.setText(activity.getString(R.string.msg_no_tran));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCard(card.getCAN());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, moreButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Ids that match none of the items are ignored but still reported as
                        // handled.
                        int itemId = item.getItemId();
                        if (itemId == R.id.view_card) {
                            viewCard(card.getCAN());
                        } else if (itemId == R.id.export_card) {
                            activity.exportCard(card.getCAN());
                        } else if (itemId == R.id.rename_card) {
                            renameCardPrompt(card);
                        } else if (itemId == R.id.delete_card) {
                            deleteCardPrompt(card.getCAN());
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        return convertView;
    }

    public void sortByName() {
        // Lists of zero or one card are left as they are, with no refresh.
        if (cards != null && cards.size() > 1) {
            try {
                Collections.sort(cards, new Comparator<SavedCard>() {
                    @Override
                    public int compare(SavedCard a, SavedCard b) {
                        // String.compareTo compares character codes, so uppercase names sort
                        // before lowercase ones: "Zed" comes before "apple".
                        return a.getDisplayName().compareTo(b.getDisplayName());
                    }
                });
            } catch (Exception ex) {
                Analytics.trackException(ex);
            }
            notifyDataSetChanged();
        }
    }

    public void sortByDate() {
        if (cards != null && cards.size() > 1) {
            try {
                Collections.sort(cards, new Comparator<SavedCard>() {
                    @Override
                    public int compare(SavedCard a, SavedCard b) {
                        // b is compared with a so the newest scan comes first: with a scanned at
                        // 1000 ms and b at 2000 ms the result is positive, which puts b before a.
                        return Long.valueOf(b.getScanDate().getTime()).compareTo(a.getScanDate().getTime());
                    }
                });
            } catch (Exception ex) {
                Analytics.trackException(ex);
            }
            notifyDataSetChanged();
        }
    }

    private void viewCard(String can) {
        Intent intent = new Intent(activity, CardDetailsActivity.class);
        // CardDetailsActivity reads the card number from the "CAN" extra.
        intent.putExtra("CAN", can);
        activity.startActivity(intent);
    }

    private void renameCardPrompt(final SavedCard card) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.title_rename_card));

        // set up the name edit box
        final EditText input = new EditText(activity);
        // Capitalises each word and caps input at 30 characters; the cursor is placed after any
        // existing name so it can be edited.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        input.setText(card.getName() != null ? card.getName() : "");
        input.setSelection(input.getText().length());
        alertDialogBuilder.setView(input);

        // set dialog buttons
        alertDialogBuilder
                .setPositiveButton(activity.getString(R.string.action_rename), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Surrounding spaces are trimmed before saving, so a name of only spaces
                        // is saved as an empty string.
                        String name = input.getText().toString().trim();
                        SavedCard.nameCard(activity, card.getCAN(), name);
                        // Reloads from storage rather than editing the list in place, which also
                        // re-sorts when the list is sorted by name.
                        reload();
                        ToastHelper.toast(activity, R.string.msg_card_renamed);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    private void deleteCardPrompt(final String can) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(activity.getString(R.string.title_delete_confirm));
        alertDialogBuilder.setMessage(activity.getString(R.string.msg_delete_prompt));
        alertDialogBuilder
                .setPositiveButton(activity.getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After deleting, the list is reloaded from storage and the activity is
                        // told to refresh its own view, which may depend on how many cards remain.
                        SavedCard.deleteCard(activity, can);
                        reload();
                        activity.updateView();
                        ToastHelper.toast(activity, R.string.msg_card_deleted);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


}
