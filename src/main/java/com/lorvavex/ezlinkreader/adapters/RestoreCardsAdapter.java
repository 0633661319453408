/*
 * Lists saved cards as checkable rows so the user can choose which ones to restore. A boolean
 * array parallel to the card list holds each row's checked state. setCards replaces both and
 * checks every row, and getSelectedCards reads the array back into a list of cards. Tapping a row
 * or its checkbox flips that entry and tells the optional listener whether at least one card is
 * still selected.
 */
package com.lorvavex.ezlinkreader.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.CardHelper;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class RestoreCardsAdapter extends BaseAdapter
{
    private final Activity activity;
    private List<SavedCard> cards;
    /**
     * Same length and order as cards; after the constructor, only setCards resizes it, so the two
     * must always be replaced together.
     */
    private boolean[] selection;

    private OnSelectionChangeListener onSelectionChangeListener;

    /**
     * Receives true when at least one card is checked, false when none is.
     */
    public interface OnSelectionChangeListener {
        public abstract void onSelectionChange(boolean someSelected);
    }

    public RestoreCardsAdapter(Activity activity) {
        this.activity = activity;
        cards = new ArrayList<>();
        selection = new boolean[0];
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    public void setCards(List<SavedCard> cards) {
        // Keeps the caller's list itself, so later changes to it alter what the rows and
        // getSelectedCards see; the listener is not told here, even though every card becomes
        // selected.
        this.cards = cards;
        //all on by default
        this.selection = new boolean[cards.size()];
        for (int i = 0; i < selection.length; i++) {
            selection[i] = true;
        }
        notifyDataSetInvalidated();
    }

    public List<SavedCard> getSelectedCards() {
        final List<SavedCard> selectedCards = new ArrayList<>();
        // Returns cards in list order; the result is empty when nothing is checked or no cards are
        // set.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                selectedCards.add(cards.get(i));
            }
        }
        return selectedCards;
    }

    public void setAllSelection(boolean newvalue) {
        for (int i = 0; i < selection.length; i++) {
            selection[i] = newvalue;
        }
        notifyDataSetInvalidated();
        if (onSelectionChangeListener != null) {
            // An empty list reports false even when newvalue is true, since nothing can be
            // selected.
            onSelectionChangeListener.onSelectionChange(selection.length > 0 && newvalue);
        }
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
        // The row position doubles as the id, so ids refer to whatever list setCards last
        // supplied.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled, so every view below is rebound on each call, including both click
        // listeners, which capture this call's position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_restore_card, viewGroup, false);
        }

        final SavedCard card = (SavedCard) getItem(position);

        View row = convertView.findViewById(R.id.row);
        TextView name = convertView.findViewById(R.id.name);
        TextView can = convertView.findViewById(R.id.can);
        TextView desc = convertView.findViewById(R.id.desc);
        TextView desc2 = convertView.findViewById(R.id.desc2);
        ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
        final CheckBox checkbox = convertView.findViewById(R.id.checkbox);

        name.setText(card.getDisplayName());
        can.setText(String.format(activity.getString(R.string.label_can), CardHelper.formatCANCSN(card.getCAN())));
        thumbnail.setImageResource(CardHelper.getIssuerCardImageResourceId(activity, card));
        checkbox.setChecked(selection[position]);
        desc.setText(String.format(activity.getString(R.string.msg_last_read_x),
                DateHelper.formatDateTime(activity, card.getScanDate())));
        // Chooses the wording by count: 2 or more uses the plural string, exactly 1 the singular
        // one, and 0 or less the no-transactions text.
        if (card.getTransactionCount() > 1) {
            desc2.setText(String.format(activity.getString(R.string.msg_n_trans), card.getTransactionCount()));
        }
        else if (card.getTransactionCount() > 0) {
            desc2.setText(String.format(activity.getString(R.string.msg_n_tran), card.getTransactionCount()));
        }
        else {
            desc2.setText(activity.getString(R.string.msg_no_tran));
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the tap so the checkbox toggles and its own listener below runs,
                // keeping a single path for updating the selection.
                checkbox.performClick();
            }
        });
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the state after the click has toggled it, then scans only until the first
                // checked entry to report whether any remain.
                selection[position] = checkbox.isChecked();
                if (onSelectionChangeListener != null) {
                    boolean someSelected = false;
                    for (int j = 0; j < selection.length; j++) {
                        if (selection[j]) {
                            someSelected = true;
                            break;
                        }
                    }
                    onSelectionChangeListener.onSelectionChange(someSelected);
                }
            }
        });
        return convertView;
    }
}
