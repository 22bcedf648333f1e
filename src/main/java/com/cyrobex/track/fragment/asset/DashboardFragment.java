package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The dashboard channel: shows its title (the first commit holds no dashboard).
 */
public class DashboardFragment extends TitleFragment {

    public void refreshFragmentNoChange() {
        refresh();
    }
}
