/*
 * Shows a list of help items. Each row shows a title and, when the item has content, an HTML body
 * that expands or collapses. Tapping a row runs the item's own action if it has one and otherwise
 * toggles the body, and every tap is logged to analytics under the item's name. Expansion state
 * lives in each HelpItem, so it survives views being recycled.
 */
package com.lorvavex.ezlinkreader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.HelpItem;
import com.lorvavex.ezlinkreader.util.Analytics;

import java.util.List;

public class HelpListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The adapter reads this list without copying it, so later changes to it show up once the list
     * is refreshed.
     */
    private final List<HelpItem> helpItems;

    public HelpListAdapter(Context context, List<HelpItem> helpItems) {
        this.context = context;
        this.helpItems = helpItems;
    }

    @Override
    public int getCount() {
        return helpItems.size();
    }

    @Override
    public Object getItem(int position) {
        return helpItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HelpItem helpItem = (HelpItem)getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_help, parent, false);
        }

        View row = convertView.findViewById(R.id.row);
        TextView title = convertView.findViewById(R.id.title);
        final TextView content = convertView.findViewById(R.id.content);

        title.setText(helpItem.getTitle());
        // Visibility is set again on every bind because recycled views may still carry the
        // previous item's state; an item with no content always stays hidden.
        if (helpItem.getContent() != null) {
            content.setText(Html.fromHtml(helpItem.getContent()));
            content.setVisibility(helpItem.isExpanded() ? View.VISIBLE : View.GONE);
        } else {
            content.setVisibility(View.GONE);
        }

        // run the item's action if it has one, else toggle its content
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item's own action takes precedence, so such an item never toggles; the view
                // is updated directly because the adapter is not refreshed here.
                if (helpItem.getOnClickListener() != null) {
                    helpItem.getOnClickListener().run();
                } else {
                    helpItem.toggle();
                    content.setVisibility(helpItem.isExpanded() ? View.VISIBLE : View.GONE);
                }

                // Logged for both branches, so action items and toggled items are counted alike.
                Analytics.trackViewHelp(helpItem.getName());
            }
        });

        return convertView;
    }
}
