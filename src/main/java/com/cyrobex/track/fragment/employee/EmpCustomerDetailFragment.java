/*
 * Shows one employee customer's detail screen as a set of tabs. init reads the customer id from
 * the "id" argument, and buildViews uses process to request that customer through TrackAPIManager.
 * The first successful onResponse stores the customer and builds the tab pager; later responses
 * only refresh the header title. Which tabs exist depends on account feature flags. The public
 * helpers forward filter, refresh and create actions to whichever page the pager adapter reports
 * as current, so they depend on setUpViewPager having run first.
 */
package com.cyrobex.track.fragment.employee;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpCustPagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmpCustomerDetailFragment extends GenericFragment implements APICallBack {

    /**
     * Holds this fragment so it can be passed as the API callback in process and named in the
     * removal transaction in onDestroy.
     */
    private EmpCustomerDetailFragment instance;
    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    /**
     * Stays null when there are no arguments or no "id" entry; buildViews then sends no request,
     * so no tabs are ever built.
     */
    private String empCustId = null;
    private EmpCustPagerAdapter empCustPagerAdapter;
    /**
     * Null until the first successful response; onResponse uses that null check to decide between
     * building the pager and only updating the header.
     */
    private GetEmpCustomerResponse empCustomer;
    private int tabSelect = 0;

    @Override
    protected void refreshFragment() {

    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_cust_detail, container, false);

        instance = this;
        Bundle bundle = getArguments();

        if (bundle != null) {
            empCustId = bundle.getString("id", null);
        }
    }

    @Override
    public void buildViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The customer request is sent only when an id was supplied; the tabs are built later,
        // from onResponse, once the customer has loaded.
        if (empCustId != null) {
            process(0);
        }

    }

    /**
     * Builds parallel lists of tab titles and fragment class names, adding one entry per enabled
     * feature in a fixed order: tickets, orders, users. With only orders and customer app enabled
     * the lists are [orders, users], so positions shift and index 1 means the users tab.
     */
    private void setUpViewPager() {
        List<String> tabTitle = new ArrayList<>();
        List<String> classList = new ArrayList<>();
        if (application.getCurrentUser().getAccount().getFeatures().isEmployeeServiceRequest()) {
            tabTitle.add(Utils.getLocaleValue(activity, getResources().getString(R.string.tickets)));
            classList.add("TicketListFragment");
        }
        if (application.getCurrentUser().getAccount().getFeatures().isEmployeeOrder()) {
            tabTitle.add(Utils.getLocaleValue(activity, getResources().getString(R.string.orderss)));
            classList.add("OrderListFragment");
        }
        if (application.getCurrentUser().getAccount().getFeatures().isEmployeeCustomerApp()) {
            tabTitle.add(Utils.getLocaleValue(activity, getResources().getString(R.string.users)));
            classList.add("UserListFragment");
        }
        // The adapter receives the customer id so each tab page can load data for this customer
        // only.
        empCustPagerAdapter = new EmpCustPagerAdapter(activity.getSupportFragmentManager(), tabTitle, classList, empCustId);
        viewPager.setAdapter(empCustPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tab colors come from the header config; Color.parseColor throws IllegalArgumentException
        // if a configured color string is not a valid color.
        tabLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        tabLayout.setTabTextColors(Utils.setAlpha(application.getConfig().getUi().getColors().getHeader().getTitle(), 200, activity),
                Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));

        // The "tabSelected" intent extra indexes into the feature-filtered tab list, not into a
        // fixed tab order, and defaults to the first tab.
        tabSelect = activity.getIntent().getIntExtra("tabSelected", 0);
        viewPager.setCurrentItem(tabSelect);

        viewPager.setOffscreenPageLimit(0);

        // Sets the header icons for the initial page and shows the customer name when one has
        // loaded.
        activity.visibleHeaderIcon(empCustPagerAdapter.getCurrentFragment(), empCustomer != null ? empCustomer.getName() : null);

        // The work is done in onPageScrolled, which fires repeatedly during a swipe, so the header
        // follows the page at the given position while it moves.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Closes the keyboard and any open ticket filter sheet before the page changes, so
                // neither stays over the new tab.
                hideKeyboard();
                if (getEmpFilterOpen()) {
                    dismissEmpFilter();
                }

                activity.visibleHeaderIcon(empCustPagerAdapter.getItem(position), empCustomer != null ? empCustomer.getName() : null);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Acts only when the current page is the ticket list; on the other tabs nothing happens.
     */
    public void statusFilter() {
        GenericFragment genericFragment = empCustPagerAdapter.getCurrentFragment();

        if (genericFragment instanceof TicketListFragment) {
            ((TicketListFragment) genericFragment).showTaskFormFilterDialog(false);
        }
    }


    /**
     * Reports an open filter bottom sheet only for the ticket list; every other tab returns false.
     */
    public boolean getEmpFilterOpen() {
        GenericFragment genericFragment = empCustPagerAdapter.getCurrentFragment();

        if (genericFragment instanceof TicketListFragment) {
            return ((TicketListFragment) genericFragment).isBottomSheetOpened();
        } else {
            return false;
        }
    }

    public void dismissEmpFilter() {
        GenericFragment genericFragment = empCustPagerAdapter.getCurrentFragment();

        if (genericFragment instanceof TicketListFragment) {
            ((TicketListFragment) genericFragment).closeBottomSheet(false);
        }
    }

    /**
     * Opens the add-user dialog for this customer only when the users tab is current.
     */
    public void createEmpCustUser() {
        GenericFragment genericFragment = empCustPagerAdapter.getCurrentFragment();

        if (genericFragment instanceof UserListFragment) {
            activity.showAddUserDialog(null, empCustId);
        }
    }

    /**
     * Refreshes the ticket or user list when one of them is current; for any other page type
     * nothing happens.
     */
    public void refreshEmpCustDetailsList() {
        GenericFragment genericFragment = empCustPagerAdapter.getCurrentFragment();

        if (genericFragment instanceof TicketListFragment) {
            ((TicketListFragment) genericFragment).refresh();
        } else if (genericFragment instanceof UserListFragment) {
            ((UserListFragment) genericFragment).refresh();
        }
    }

    public void empCustEditable() {
        activity.showEmpCustomerDialog(empCustId, true);
    }

    /**
     * After the base teardown, detaches and removes this fragment through the activity's fragment
     * manager. Any exception from the transaction is swallowed, so onDestroy never throws because
     * of it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(instance);
            ft.remove(instance);
            ft.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public Object getEntity(int pos) {
        return null;
    }

    @Override
    public void onResponse(GenericResponse generic, APIError apiError, int requestCode) {
        Utils.hideProgress(activity);
        // Only a response that Utils.handleResponse accepts is used; the progress dialog is hidden
        // in every case.
        if (Utils.handleResponse(this, apiError, generic, activity, false, true, true, requestCode, false, null)) {
            GetEmpCustomerResponse response = (GetEmpCustomerResponse) generic;
            // The first success builds the pager. Later ones, such as after the customer is
            // edited, only refresh the header name so the existing tabs are kept.
            if (this.empCustomer == null) {
                this.empCustomer = response;
                // Copies the requested id onto the response object so the stored customer carries
                // it.
                this.empCustomer.setId(empCustId);
                setUpViewPager();
            } else {
                this.empCustomer = response;
                activity.visibleHeaderIcon(empCustPagerAdapter.getCurrentFragment(), empCustomer != null ? empCustomer.getName() : null);
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        // Shows a blocking progress dialog that onResponse hides, then requests the customer with
        // this fragment as the callback.
        Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
        TrackAPIManager.getInstance().getEmpCustomer(instance, application.getCurrentUser(), empCustId, requestCode);
    }

    @Override
    public void onRequestTimeOut() {

    }
}
