package com.cyrobex.track.fragment;

/**
 * The geofence create/edit screen the host pushes on its back stack: shows its title (the first
 * commit holds no geofence editor).
 */
public class GeoFenceCreateFragment extends TitleFragment {

    /**
     * The header's delete icon: there is no geofence here to delete, so it leaves the screen.
     */
    public void geoFenceDelete() {
        e.onBackPressed();
    }
}
