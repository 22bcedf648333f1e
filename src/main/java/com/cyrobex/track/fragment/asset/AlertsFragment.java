package com.cyrobex.track.fragment.asset;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Alert;

/**
 * The alerts, as titles; a row opens AlertMapDialog on that alert. The rows come from the
 * config's "alert/list" address, each read as an alert.
 */
public class AlertsFragment extends GenericListFragment<Alert> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return "alert/list";
    }

    @Override
    protected Class<Alert> rowType() {
        return Alert.class;
    }

    @Override
    protected String title(Alert row) {
        return row.getTitle();
    }

    @Override
    protected void open(Alert row) {
        AlertMapDialog.newInstance(row).show(e.getSupportFragmentManager(), "alert");
    }

    public void showFilter() {
        showSearch();
    }

    public void refreshFragmentNoChange() {
        refresh();
    }
}
