package com.cyrobex.track.model;

/**
 * A customer sign-up request as listed; its details are fetched by id.
 */
public class SignUp {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
