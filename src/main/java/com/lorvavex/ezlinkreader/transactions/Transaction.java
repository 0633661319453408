package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

import java.util.Date;

/**
 * Base transaction class.
 */
public abstract class Transaction {
    protected long timestamp;
    protected int type;
    protected int amount;
    protected String data;
    protected boolean fromDatabase;

    /**
     * Subclasses call getRegistration() right after this, so type and data must be assigned here
     * first.
     */
    protected Transaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        this.timestamp = timestamp;
        this.type = type;
        this.data = data;
        this.amount = amount;
        this.fromDatabase = fromDatabase;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        return new Date(timestamp);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored value even when getAmount() would hide it.
     */
    public int getRawAmount() {
        return amount;
    }

    public int getAmount() {
        // Returns 0 for types whose amount is not meaningful, so totals built from getAmount()
        // skip them.
        return(isAmountApplicable() ? amount : 0);
    }

    public String getData() {
        return data;
    }

    public boolean isFromDatabase() {
        return fromDatabase;
    }

    /**
     * Populates a view, inflated from the layout given by getLayoutResourceId(), with the details from this
     * transaction object: time, icon, storage icon and amount. Subclasses can override this to render further
     * data, calling super.renderView(view) first.
     * @param view The view to populate with details from this transaction object.
     */
    public void renderView(View view) {
        ((TextView)view.findViewById(R.id.time)).setText(TransactionHelper.getDisplayTime(getDate()));
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(getIconResourceId());
        ((ImageView)view.findViewById(R.id.storage)).setImageResource(fromDatabase ? R.mipmap.icon_disk : R.mipmap.icon_card);

        TextView amountView = view.findViewById(R.id.amount);
        if(isAmountApplicable())
        {
            if(amount >= 0) {
                // The amount is in cents: 250 gives "$2.50" in the credit colour.
                amountView.setText(String.format("$%.2f", (double) amount / 100.0));
                amountView.setTextColor(view.getContext().getResources().getColor(R.color.creditFigure));
            } else {
                // Negatives are shown unsigned in brackets: -250 gives "($2.50)" in the debit
                // colour.
                amountView.setText(String.format("($%.2f)", (double) -amount / 100.0));
                amountView.setTextColor(view.getContext().getResources().getColor(R.color.debitFigure));
            }
            amountView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the field keeps its space and rows stay aligned.
            amountView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the resource ID of the layout for this transaction type, which must be inflateable by a ListView.
     * @return The resource ID of the layout xml file (list_transaction_*.xml) to be populated by renderView.
     */
    public abstract int getLayoutResourceId();

    /**
     * Returns the view type that allows the ListView to reuse an inflated view for transactions sharing the
     * same layout.
     * @return The view type associated with the xml layout of this transaction type, associated with getLayoutResourceId().
     */
    public abstract int getViewType();

    public abstract int getIconResourceId();
    public abstract boolean isKnownTransaction();
    public abstract String getName(Context context);
    public abstract boolean isAmountApplicable();
    public abstract String getDetail(Context context);
    public abstract boolean reportable();
    public abstract boolean isPublicTransport();

    protected TransactionHelper.Registration getRegistration() {
        // Keyed on the concrete class, the type and the raw data, so the same data can match
        // differently per subclass.
        return TransactionHelper.getRegistration(getClass(), getType(), getData());
    }
}
