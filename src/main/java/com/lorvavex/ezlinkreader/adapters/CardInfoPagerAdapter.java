/*
 * Supplies the three card-info pages (summary, transactions, analysis) to a ViewPager. It records
 * each fragment the pager creates by position, so callers can reach the live fragment through the
 * typed getters. It also calls update() on a fragment when the fragment is attached and whenever
 * the pager re-checks item positions. Because of this, notifyDataSetChanged() refreshes the
 * existing pages in place instead of rebuilding them.
 */
package com.lorvavex.ezlinkreader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvavex.ezlinkreader.fragments.AnalysisTabFragment;
import com.lorvavex.ezlinkreader.fragments.SummaryTabFragment;
import com.lorvavex.ezlinkreader.fragments.TransactionsTabFragment;
import com.lorvavex.ezlinkreader.util.Logger;

/**
 * Manages fragments for display within the card info tabbed view.
 */
public class CardInfoPagerAdapter extends FragmentPagerAdapter {

    public CardInfoPagerAdapter(FragmentManager fragmentManager) {
        // With this behavior only the visible page is resumed; the other loaded pages are held at
        // STARTED.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Positions must match the typed getters below: 0 summary, 1 transactions, 2 analysis.
     * getCount is 3, so the null default is not reached from the pager.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SummaryTabFragment();
                break;
            case 1:
                fragment = new TransactionsTabFragment();
                break;
            case 2:
                fragment = new AnalysisTabFragment();
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    /**
     * Maps position to the fragment the pager currently holds; an entry exists only between
     * instantiateItem and destroyItem.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Logger.debug("#: invoked for position: %d", position);
        // The superclass reuses a fragment the FragmentManager already holds for this position, so
        // this can be an existing instance rather than a new one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        // Each time a page is attached it refreshes its content from current data.
        if (fragment instanceof UpdatablePagerFragment)
            ((UpdatablePagerFragment)fragment).update();

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The entry is dropped first so the getters return null for a page the pager has let go.
        registeredFragments.remove(position);

        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The cast assumes every page fragment implements UpdatablePagerFragment; a fragment that
        // does not would throw ClassCastException here.
        UpdatablePagerFragment fragment = (UpdatablePagerFragment) object;
        if (fragment != null) {
            fragment.update();
        }
        // The superclass returns POSITION_UNCHANGED, so the pager keeps each fragment after the
        // update() call above rather than recreating it.
        return super.getItemPosition(object);
    }

    /**
     * Returns null until the pager has created page 0; the same holds for the two getters below.
     */
    public SummaryTabFragment getSummaryTabFragment() {
        return (SummaryTabFragment) getRegisteredFragment(0);
    }

    public TransactionsTabFragment getTransactionsTabFragment() {
        return (TransactionsTabFragment) getRegisteredFragment(1);
    }

    public AnalysisTabFragment getAnalysisTabFragment() {
        return (AnalysisTabFragment) getRegisteredFragment(2);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
