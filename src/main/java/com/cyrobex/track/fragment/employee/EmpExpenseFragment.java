/*
 * Leaves loading and paging to GenericListFragment; the filter entry reuses its search and
 * refreshView reloads.
 */
package com.cyrobex.track.fragment.employee;

import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.fragment.GenericListFragment;
import com.cyrobex.track.model.Place;

/**
 * The expenses, as titles; a row opens ExpenseDetailDialog on that expense.
 */
public class EmpExpenseFragment extends GenericListFragment<Place> implements OnDateFilter {

    @Override
    protected String urlKey() {
        return "emp/expense/list";
    }

    @Override
    protected void open(Place row) {
        // Only the expense id goes on.
        e.showExpenseDetails(row.getId());
    }

    public void showExpenseFilterDialog() {
        showSearch();
    }

    public void refreshView() {
        refresh();
    }
}
