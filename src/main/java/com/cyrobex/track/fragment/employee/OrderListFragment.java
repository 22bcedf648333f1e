package com.cyrobex.track.fragment.employee;

import android.os.Bundle;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The orders channel and, with a customer's id, the orders tab of that customer: shows its title
 * (the first commit holds no order list).
 */
public class OrderListFragment extends TitleFragment {

    public OrderListFragment() {
    }

    public OrderListFragment(String empCustId) {
        Bundle bundle = new Bundle();
        bundle.putString("empCustId", empCustId);
        setArguments(bundle);
    }

    public static OrderListFragment newInstance(String empCustId) {
        return new OrderListFragment(empCustId);
    }
}
