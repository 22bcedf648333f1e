/*
 * Holds the read-only id, title and icon of a company; unlike CreateCompany, it has no constructor
 * arguments and no setters.
 */
package com.cyrobex.track.model.visitor;

public class VisitorCompany {
    private String id;
    private String title;
    private String icon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
