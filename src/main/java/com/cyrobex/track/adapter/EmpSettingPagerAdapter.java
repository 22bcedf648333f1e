/*
 * Supplies the settings pages of a FragmentStatePagerAdapter. Each position's fragment is built
 * from a class-name string in the fragments list, and titles come from a parallel list. The
 * leave-holiday and non-working-days pages receive the OnStoreLeaveData listener given to the
 * constructor. The general-setting and tag-list pages are built with no arguments. The page count
 * is fixed from titles at construction. The page the pager marks as primary is tracked so
 * getCurrentFragment can return it.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.EmpGeneralSettingFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveHolidayFragment;
import com.cyrobex.track.fragment.employee.EmpNonWorkingDaysFragment;
import com.cyrobex.track.fragment.employee.EmpTagListFragment;

import java.util.ArrayList;
import java.util.List;

public class EmpSettingPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles=new ArrayList<>();
    private int NumbOfTabs;
    private List<String> fragments=new ArrayList<>();
    private GenericFragment mCurrentFragment;
    /**
     * Shared by both leave-related pages, so both report through the same listener object.
     */
    private OnStoreLeaveData onStoreLeaveData;

    public EmpSettingPagerAdapter(FragmentManager fm, List<String> titles, List<String> fragments,OnStoreLeaveData onStoreLeaveData) {
        super(fm);
        this.titles=titles;
        this.NumbOfTabs=titles.size();
        this.onStoreLeaveData=onStoreLeaveData;
        this.fragments=fragments;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Matching ignores case. Only the four listed names produce a page; any other entry
        // returns null for that position.
        return fragments.get(position).equalsIgnoreCase("EmpGeneralSettingFragment")?EmpGeneralSettingFragment.newInstance():
                fragments.get(position).equalsIgnoreCase("EmpLeaveHolidayFragment")? EmpLeaveHolidayFragment.newInstance(onStoreLeaveData):
                        fragments.get(position).equalsIgnoreCase("EmpNonWorkingDaysFragment")?EmpNonWorkingDaysFragment.newInstance(onStoreLeaveData):
                                fragments.get(position).equalsIgnoreCase("EmpTagListFragment")?EmpTagListFragment.newInstance():null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // Comes from titles, not fragments, so a fragments list shorter than titles throws
        // IndexOutOfBoundsException in getItem.
        return NumbOfTabs;
    }
    @Override
    public int getItemPosition (Object object){
        // Forces every page to be recreated whenever notifyDataSetChanged is called, instead of
        // keeping existing fragments at their positions.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The identity check only skips a redundant assignment. The cast requires every page
        // returned by getItem to extend GenericFragment.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

}
