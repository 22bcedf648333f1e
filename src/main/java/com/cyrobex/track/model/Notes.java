/*
 * Write-only body carrying one notes string, set through its only setter.
 */
package com.cyrobex.track.model;

public class Notes {
    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
