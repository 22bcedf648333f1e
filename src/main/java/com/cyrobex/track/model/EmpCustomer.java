/*
 * Read-only row: the class has only getters and no constructor that sets fields, so every value is
 * filled from outside.
 */
package com.cyrobex.track.model;

/**
 * A row of the employee-customer list; placeTitle names the customer's place.
 */
public class EmpCustomer {
    private String id;
    private String name;
    private String mobile;
    private String email;
    /**
     * thumb and status are plain strings; nothing here limits their format or allowed values.
     */
    private String thumb;
    private String status;
    private String placeTitle;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getThumb() {
        return thumb;
    }

    public String getStatus() {
        return status;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }
}
