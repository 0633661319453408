/*
 * Shows a tabbed picker of report periods: week, month and custom, each tab a page from
 * PeriodPagerAdapter. Two listeners keep the tabs and the ViewPager in step, so swiping moves the
 * tab and tapping a tab moves the pager. An optional "period" extra chooses which tab opens first,
 * by mapping AnalysisReport period constants onto the three tabs.
 */
package com.lorvavex.ezlinkreader.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.adapters.PeriodPagerAdapter;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.google.android.material.tabs.TabLayout;

/**
 * Lets the user select a period (by week, month or custom date range) to in which to see data of.
 *
 * Expected data in intent:
 *  - period (String) optional. Selects the initially shown tab.
 *
 *    @see androidx.appcompat.app.AppCompatActivity
 */
public class SelectPeriodActivity extends BannerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_period);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Tabs are added in a fixed order, week at 0, month at 1 and custom at 2; these indices
        // must match both the pager's page order and the indices used in the switch below.
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.title_week)));
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.title_month)));
        tabLayout.addTab(tabLayout.newTab().setText(getText(R.string.title_custom)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        final PeriodPagerAdapter adapter = new PeriodPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab; the tab listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selection moves the pager; unselect and reselect need no action.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When the extra is null or matches none of the cases, nothing is selected here and the
        // first tab, week, stays shown.
        String initialPeriod = getIntent().getStringExtra("period");
        if (initialPeriod != null) {
            switch (initialPeriod)
            {
                // Month-length periods open the month tab at index 1; for example
                // PERIOD_LAST_30_DAYS selects tab 1.
                case AnalysisReport.PERIOD_THIS_MONTH:
                case AnalysisReport.PERIOD_LAST_MONTH:
                case AnalysisReport.PERIOD_LAST_30_DAYS:
                {
                    tabLayout.getTabAt(1).select();
                    break;
                }
                case AnalysisReport.PERIOD_THIS_WEEK:
                case AnalysisReport.PERIOD_LAST_WEEK:
                case AnalysisReport.PERIOD_LAST_7_DAYS:
                {
                    tabLayout.getTabAt(0).select();
                    break;
                }
                // PERIOD_ALL has no tab of its own, so it opens the custom tab along with
                // PERIOD_CUSTOM.
                case AnalysisReport.PERIOD_CUSTOM:
                case AnalysisReport.PERIOD_ALL:
                {
                    tabLayout.getTabAt(2).select();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        addBanner();

        Analytics.trackScreenView(this, Analytics.SELECT_PERIOD_SCREEN);
    }
}
