/*
 * Holds a role's id, title and three permission flags for asset, geofence and time restriction.
 * All five values come from the one constructor and there are no setters, so nothing here changes
 * them after construction.
 */
package com.cyrobex.track.model;

public class UserRole {
    private String id;
    private String title;
    private boolean asset;
    private boolean geofence;
    private boolean timeRestriction;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAsset() {
        return asset;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isTimeRestriction() {
        return timeRestriction;
    }

    public UserRole(String id, String title, boolean asset, boolean geofence, boolean timeRestriction) {
        this.id = id;
        this.title = title;
        this.asset = asset;
        this.geofence = geofence;
        this.timeRestriction = timeRestriction;
    }
}
