/*
 * Read-only holder for a ticket's status text.
 */
package com.cyrobex.track.model;

public class TicketStatus {
    private String status;

    public String getStatus() {
        return status;
    }
}
