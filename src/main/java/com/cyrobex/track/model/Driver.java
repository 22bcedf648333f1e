/*
 * Read-only driver details (name, contact and thumb string), exposed through getters only.
 */
package com.cyrobex.track.model;

public class Driver {
    private String name;
    private String contact;
    private String thumb;

    public String getContact() {
        return contact;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }
}
