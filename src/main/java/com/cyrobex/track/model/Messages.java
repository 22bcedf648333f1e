/*
 * Read-only message record: a short text, its details and a date held as text.
 */
package com.cyrobex.track.model;

public class Messages {
    private String msg;
    private String details;
    private String friendlyDate;

    public String getMsg() {
        return msg;
    }

    public String getDetails() {
        return details;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }
}
