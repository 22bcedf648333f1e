package com.cyrobex.track.fragment;

/**
 * The geofences channel: shows its title (the first commit holds no geofence list).
 */
public class GeoFenceListFragment extends TitleFragment {

    @Override
    public void onPermissionReceived(int aid) {
        // 1 is the location request the header's create icon makes.
        if (aid == 1) {
            e.showGeoFenceCreateFragment(1, null);
        }
    }
}
