package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.TitleFragment;

/**
 * The attendance channel: shows its title and the picked date range (the first commit holds no
 * attendance report).
 */
public class EmpAttendanceFragment extends TitleFragment implements OnDateFilter {

    public void getAttendanceReport() {
        refresh();
    }

    public void refreshPage() {
        refresh();
    }
}
