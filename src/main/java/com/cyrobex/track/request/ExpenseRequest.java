package com.cyrobex.track.request;

/**
 * approved is boxed so a plain comment or rejection sends no amount.
 */
public class ExpenseRequest {
    private String status;
    private String comments;
    private Double approved;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setApproved(double approved) {
        this.approved = approved;
    }
}
