/*
 * Returns a table of leave or holiday entries as filters, column headers, rows and footer strings.
 * All four lists start empty and have getters only, so a response with nothing filled reads as an
 * empty table, not null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;

import java.util.ArrayList;
import java.util.List;

public class LeaveHolidayListResponse extends GenericResponse {
    private List<LeaveHolidayFilter> filters= new ArrayList<>();

    public List<LeaveHoliday> getRows() {
        return rows;
    }

    private List<LeaveHeader> headers= new ArrayList<>();
    private List<LeaveHoliday> rows= new ArrayList<>();
    private List<String> footers=new ArrayList<>();
    public List<String> getFooters() {
        return footers;
    }



    public List<LeaveHolidayFilter> getFilters() {
        return filters;
    }

    public List<LeaveHeader> getHeaders() {
        return headers;
    }
}
