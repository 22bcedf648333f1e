package com.cyrobex.track.model;

/**
 * A vehicle that can be attached to a route.
 */
public class AssetListForRoute {
    private String id;
    private String name;
    private String type;
    private String color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }
}
