package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The leave channel: shows its title and the picked date range (the first commit holds no leave
 * list).
 */
public class EmpLeaveFragment extends TitleFragment implements OnDateFilter {

    public void getLeave() {
        refresh();
    }

    public void showFilter() {
        refresh();
    }
}
