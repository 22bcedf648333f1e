package com.cyrobex.track.fragment;

import com.cyrobex.track.model.Place;

/**
 * The broadcasts, as titles; a row opens BroadcastDialog on that broadcast.
 */
public class BroadcastListFragment extends GenericListFragment<Place> {

    @Override
    protected String urlKey() {
        return "broadcast/list";
    }

    @Override
    protected void open(Place row) {
        e.showBroadcastDialog(row.getId());
    }

    /**
     * The header's search icon opens the search box, or closes it when it is open (the box's own
     * state decides, as the host's toggle is shared with other screens).
     */
    public void searchView(boolean state) {
        showSearch();
    }
}
