package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The trips channel: shows its title and the picked date range (the first commit holds no trip
 * list).
 */
public class TripFragment extends TitleFragment implements OnDateFilter {

    public void refreshFragmentNoChange() {
        refresh();
    }
}
