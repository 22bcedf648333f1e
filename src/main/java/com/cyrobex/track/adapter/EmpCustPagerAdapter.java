/*
 * Supplies the pages of a FragmentStatePagerAdapter for one employee or customer. Each page is
 * built from a class-name string in the fragments list, and every page is handed the same
 * empCustId. Titles come from a parallel list with the same indexes. The page count is fixed from
 * the titles list at construction, so fragments needs at least that many entries. The page the
 * pager marks as primary is kept so callers can reach it through getCurrentFragment.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.employee.OrderListFragment;
import com.cyrobex.track.fragment.employee.TicketListFragment;

import java.util.ArrayList;
import java.util.List;

public class EmpCustPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles=new ArrayList<>();
    /**
     * Read only from titles.size() in the constructor, so later changes to the list do not change
     * how many pages the pager asks for.
     */
    private int NumbOfTabs;
    private List<String> fragments=new ArrayList<>();
    private GenericFragment mCurrentFragment;
    private String empCustId;

    public EmpCustPagerAdapter(FragmentManager fm, List<String> titles, List<String> fragments, String empCustId) {
        super(fm);
        this.titles=titles;
        this.NumbOfTabs=titles.size();
        this.empCustId=empCustId;
        this.fragments=fragments;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Names are matched ignoring case, so "orderlistfragment" also selects OrderListFragment;
        // any other name returns null.
        return fragments.get(position).equalsIgnoreCase("TicketListFragment")? TicketListFragment.newInstance(empCustId):
                fragments.get(position).equalsIgnoreCase("OrderListFragment")?OrderListFragment.newInstance(empCustId):
                        fragments.get(position).equalsIgnoreCase("UserListFragment")?UserListFragment.newInstance(empCustId):null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
    /**
     * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged, so
     * all visible pages are rebuilt through getItem.
     */
    @Override
    public int getItemPosition (Object object){
        return POSITION_NONE;
    }

    /**
     * The base call is skipped, so fragment states saved by an earlier instance of the pager are
     * not brought back.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            // The cast requires every page from getItem to be a GenericFragment; any other page
            // type throws ClassCastException here.
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

}
