/*
 * Read-only triple of type, query and data strings, exposed through getters only.
 */
package com.cyrobex.track.model;

public class LeaveHeader {
    private String type;
    private String query;
    private String data;

    public String getData() {
        return data;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }
}
