package com.cyrobex.track.fragment;

/**
 * The reports channel: shows its title (the first commit holds no report list).
 */
public class ReportsFragment extends TitleFragment {

    public void refreshView() {
        refresh();
    }

    public void showReportFilterDialog() {
        refresh();
    }
}
