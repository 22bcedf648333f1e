/*
 * Pages assets of the argument's type through TrackAPIManager.assets instead of a config address,
 * 20 at a time with the current search text, taking each DeviceListResponse's data as the page. A
 * static flag set elsewhere makes onResume reload the list once.
 */
package com.cyrobex.track.fragment.asset;

import android.content.Intent;
import android.os.Bundle;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;

import java.util.List;

/**
 * The assets of one type ("VEHICLE", "ASSET" or "EMPLOYEE"), as titles; a row opens
 * AssetDetailActivity on that asset.
 */
public class AssetListFragment extends GenericListFragment<Asset> {

    public static AssetListFragment newInstance(String type) {
        AssetListFragment fragment = new AssetListFragment();
        fragment.setArguments(type(type));
        return fragment;
    }

    /**
     * Shared with EmpListingFragment, which builds its arguments the same way.
     */
    protected static Bundle type(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when the detail screen deleted the asset.
        if (Constants.REFRESH_DATA) {
            // Cleared before the reload so later resumes don't reload again.
            Constants.REFRESH_DATA = false;
            refresh();
        }
    }

    @Override
    protected String urlKey() {
        // Unused here, since load is overridden.
        return null;
    }

    @Override
    protected void load(int pn) {
        // This 20 is the page size hasMore compares against.
        TrackAPIManager.getInstance().assets(this, d.getCurrentUser(), getArguments().getString("type"), 0, pn, 20, searchQuery, null, false, null);
    }

    @Override
    protected List<Asset> page(GenericResponse response) {
        return ((DeviceListResponse) response).getData();
    }

    /**
     * The asset list carries no "more" flag: a full page may have a next one.
     */
    @Override
    protected boolean hasMore(GenericResponse response) {
        // A page of 20 returns true even if nothing is left, and the next load, bringing 0 rows,
        // returns false; a page of 19 ends the list at once.
        return ((DeviceListResponse) response).getData().size() >= 20;
    }

    @Override
    protected String title(Asset row) {
        return row.getTitle();
    }

    @Override
    protected void open(Asset row) {
        Intent intent = new Intent(e, AssetDetailActivity.class);
        // Only the asset's id is passed on.
        intent.putExtra("data", row.getId());
        e.startActivityForResult(intent, BaseActivity.DEVICE_DETAIL);
    }

    public void showVehicleFilterDialog() {
        showSearch();
    }
}
