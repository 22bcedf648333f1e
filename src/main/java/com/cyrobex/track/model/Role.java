/*
 * Read-only role holding just a title string.
 */
package com.cyrobex.track.model;

public class Role {
    private String title;

    public String getTitle() {
        return title;
    }
}
