package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The employee insights channel: shows its title and the picked date range (the first commit
 * holds no insights).
 */
public class EmpInsightFragment extends TitleFragment implements OnDateFilter {

    public void refreshFragmentWithNoChange() {
        refresh();
    }
}
