package com.lorvavex.ezlinkreader.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.adapters.HelpListAdapter;
import com.lorvavex.ezlinkreader.domain.HelpItem;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists help topics that expand on tap, and the rate and share actions.
 */
public class HelpActivity extends BannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        List<HelpItem> helpItems = new ArrayList<>();
        helpItems.add(new HelpItem("read_card", getString(R.string.help_title_read_card),
                getString(R.string.help_content_read_card)));
        helpItems.add(new HelpItem("saved_cards", getString(R.string.help_title_saved_cards),
                getString(R.string.help_content_saved_cards)));
        helpItems.add(new HelpItem("backup_restore", getString(R.string.help_title_backup_restore),
                getString(R.string.help_content_backup_restore)));
        helpItems.add(new HelpItem("analysis", getString(R.string.help_title_analysis),
                getString(R.string.help_content_analysis)));
        helpItems.add(new HelpItem("rate_app", getString(R.string.help_title_rate_app), new Runnable() {
            @Override
            public void run() {
                PackageHelper.openStore(HelpActivity.this);
            }
        }));
        helpItems.add(new HelpItem("share_app", getString(R.string.help_title_share_app), new Runnable() {
            @Override
            public void run() {
                PackageHelper.shareApp(HelpActivity.this);
            }
        }));

        ((ListView) findViewById(R.id.help_list)).setAdapter(new HelpListAdapter(this, helpItems));

        addBanner();

        Analytics.trackScreenView(this, Analytics.HELP_SCREEN);
    }
}
