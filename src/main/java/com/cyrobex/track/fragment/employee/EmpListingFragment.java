package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.fragment.asset.AssetListFragment;

/**
 * The employees, listed as assets of type "EMPLOYEE".
 */
public class EmpListingFragment extends AssetListFragment {

    public static EmpListingFragment newInstance(String type) {
        EmpListingFragment fragment = new EmpListingFragment();
        fragment.setArguments(type(type));
        return fragment;
    }
}
