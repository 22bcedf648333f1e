package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.fragment.TitleFragment;

/**
 * The workflow channel: shows its title (the first commit holds no workflow list).
 */
public class EmpWorkFlowFragment extends TitleFragment {

    public void getWorkFlow() {
        refresh();
    }

    public void searchView(boolean state) {
        refresh();
    }
}
