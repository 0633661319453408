/*
 * Supplies a ViewPager with three fixed tabs: week, month and custom period pages, created by
 * position in getItem. Each page the pager attaches or reuses is recorded in a position map in
 * instantiateItem and dropped in destroyItem. The typed getters therefore return the live
 * fragment, or null while that page is not instantiated. When the pager recomputes positions after
 * notifyDataSetChanged, getItemPosition asks each page to update itself and keeps it where it is.
 */
package com.lorvavex.ezlinkreader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvavex.ezlinkreader.fragments.CustomTabFragment;
import com.lorvavex.ezlinkreader.fragments.MonthTabFragment;
import com.lorvavex.ezlinkreader.fragments.WeekTabFragment;

public class PeriodPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Live pages keyed by tab position; only pages the pager currently holds are present.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public PeriodPagerAdapter(FragmentManager fm) {
        // Only the visible page is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT );
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new WeekTabFragment();
            case 1: return new MonthTabFragment();
            case 2: return new CustomTabFragment();
        }
        return null; //does not happen
    }

    @Override
    public int getItemPosition(Object object) {
        UpdatablePagerFragment f = (UpdatablePagerFragment) object;
        if (f != null) {
            f.update();
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    public WeekTabFragment getWeekTabFragment() {
        return (WeekTabFragment) getRegisteredFragment(0);
    }

    public MonthTabFragment getMonthTabFragment() {
        return (MonthTabFragment) getRegisteredFragment(1);
    }

    public CustomTabFragment getCustomTabFragment() {
        return (CustomTabFragment) getRegisteredFragment(2);
    }
}
