package com.cyrobex.track.model.visitor;

/**
 * A company sent with a visitor type; a new one has no id.
 */
public class CreateCompany {
    private String id;
    private String title;
    private String icon;

    public CreateCompany(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public CreateCompany(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }
}
