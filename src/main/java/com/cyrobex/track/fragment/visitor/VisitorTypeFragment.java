package com.cyrobex.track.fragment.visitor;

import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Place;

/**
 * The visitor types, as titles; a row opens VisitorTypeDialog on that type.
 */
public class VisitorTypeFragment extends GenericListFragment<Place> {

    @Override
    protected String urlKey() {
        return "visitor/type/list";
    }

    @Override
    protected void open(Place row) {
        e.showVisitorTypeDialog(row.getId());
    }

    public void showFilter() {
        showSearch();
    }
}
