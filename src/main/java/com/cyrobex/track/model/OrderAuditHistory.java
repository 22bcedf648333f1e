/*
 * Read-only entry in an order's audit trail: message, action, time, creator, creator name and
 * remarks, all stored as strings.
 */
package com.cyrobex.track.model;

public class OrderAuditHistory {
    private String msg;
    private String creator;
    private String action;
    private String time;
    private String creatorName;
    private String remarks;

    public String getMsg() {
        return msg;
    }

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreator() {
        return creator;
    }

    public String getRemarks() {
        return remarks;
    }
}
