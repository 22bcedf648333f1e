package com.cyrobex.track.fragment;

import android.os.Bundle;

/**
 * The users channel and, with a customer's id, the users tab of that customer: shows its title
 * (the first commit holds no user list).
 */
public class UserListFragment extends TitleFragment {

    public UserListFragment() {
    }

    public UserListFragment(String empCustId) {
        Bundle bundle = new Bundle();
        bundle.putString("empCustId", empCustId);
        setArguments(bundle);
    }

    public static UserListFragment newInstance(String empCustId) {
        return new UserListFragment(empCustId);
    }
}
