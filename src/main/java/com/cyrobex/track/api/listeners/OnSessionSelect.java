/*
 * Receives the list of employee date ranges that were selected.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.EmpDateRange;

import java.util.List;

public interface OnSessionSelect {
    void sessionRangeSelection(List<EmpDateRange> dateRangeList);
}
