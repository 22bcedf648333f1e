package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Place;

/**
 * The products, as titles; a row opens CreateProductDialog on that product.
 */
public class EmpProductListFragment extends GenericListFragment<Place> {

    @Override
    protected String urlKey() {
        return "product/list";
    }

    @Override
    protected void open(Place row) {
        e.showProductDialog(row.getId());
    }

    public void showFilter() {
        showSearch();
    }
}
