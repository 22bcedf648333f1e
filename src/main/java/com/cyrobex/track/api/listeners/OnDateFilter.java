/*
 * Callback contract for receiving a chosen date range, with optional times, units and time-filter
 * choice, tagged by report source, and for reading back the current range.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.Calendar;

public interface OnDateFilter {
    void applyDateFilter(Calendar fromDate, Calendar toDate, String fromTime, String toTime, int reportSource, KeyValue selectedTimefilter);

    void applyDateFilter(Calendar fromDate, Calendar toDate, String fromTime, String toTime, String sFromUnit, String sToUnit, boolean putFromUnitKey, boolean putToUnitKey, int reportSource, KeyValue selectedTimeFilter);

    void applyDateFilter(int reportSource);

    Calendar getFromDate();

    Calendar getToDate();
}
