package com.cyrobex.track.fragment.vendor;

import android.content.Intent;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Place;

/**
 * The vendors (domestic help), as titles; a row opens VendorDetailActivity on that vendor.
 */
public class VendorsFragment extends GenericListFragment<Place> {

    @Override
    public void onResume() {
        super.onResume();
        // Set when the detail screen saved the vendor.
        if (Constants.REFRESH_DATA) {
            Constants.REFRESH_DATA = false;
            refresh();
        }
    }

    @Override
    protected String urlKey() {
        return "domestic_help/list";
    }

    @Override
    protected void open(Place row) {
        Intent intent = new Intent(e, VendorDetailActivity.class);
        intent.putExtra("data", row.getId());
        e.startActivityForResult(intent, BaseActivity.VENDOR_DETAIL);
    }

    public void showFilter() {
        showSearch();
    }
}
