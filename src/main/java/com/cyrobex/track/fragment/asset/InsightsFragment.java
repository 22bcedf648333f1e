package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The insights channel: shows its title and the picked date range (the first commit holds no
 * insights).
 */
public class InsightsFragment extends TitleFragment implements OnDateFilter {

    public void refreshFragmentWithNoChange() {
        refresh();
    }
}
