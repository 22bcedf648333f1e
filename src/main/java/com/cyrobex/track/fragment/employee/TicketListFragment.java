package com.cyrobex.track.fragment.employee;

import android.os.Bundle;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;

/**
 * The service requests, as titles; a row opens TicketDialog on that request. It is a channel
 * screen and, with the customer's id, a tab of the customer's detail listing that customer's
 * requests.
 */
public class TicketListFragment extends GenericListFragment<Place> {

    public TicketListFragment() {
    }

    public TicketListFragment(String empCustId) {
        Bundle bundle = new Bundle();
        bundle.putString("empCustId", empCustId);
        setArguments(bundle);
    }

    public static TicketListFragment newInstance(String empCustId) {
        return new TicketListFragment(empCustId);
    }

    @Override
    protected String urlKey() {
        return "ticket/list";
    }

    @Override
    protected void request(ApiURL url, int pn) {
        TrackAPIManager.getInstance().ticketList(this, url, d.getCurrentUser(), pn, 20, searchQuery,
                getArguments() != null ? getArguments().getString("empCustId") : null);
    }

    @Override
    protected void open(Place row) {
        e.showServiceReqDialog(row.getId(), getArguments() != null ? getArguments().getString("empCustId") : null);
    }

    public void showTaskFormFilterDialog(boolean status) {
        showSearch();
    }
}
