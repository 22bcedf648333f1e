package com.cyrobex.track.fragment.employee;

import android.os.Bundle;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;

/**
 * The forms of one kind ("TASK", "EXPENSE", "SERVICE" or "ORDER"), as titles; a row opens
 * CreateEmpFormDialog on that form.
 */
public class EmpFormListFragment extends GenericListFragment<Place> {

    public static EmpFormListFragment newInstance(String type) {
        EmpFormListFragment fragment = new EmpFormListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String urlKey() {
        return "emp/form/list";
    }

    /**
     * The list call takes no kind: it goes as the search text, which keeps the forms naming it.
     */
    @Override
    protected void request(ApiURL url, int pn) {
        TrackAPIManager.getInstance().placeList(this, url, d.getCurrentUser(), pn, 20, false, getArguments().getString("type"), 0);
    }

    @Override
    protected void open(Place row) {
        e.showCreateFormDialog(row.getId(), getArguments().getString("type"));
    }
}
