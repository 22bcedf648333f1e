/*
 * Per-asset feature switches, one boolean per capability such as speed, engine, trip or
 * immobilizer, plus the immobilizer's IO number. The class has only getters, so an instance keeps
 * whatever values it was populated with, and any flag that was not supplied stays false.
 */
package com.cyrobex.track.model;

public class AssetFeatures {
    private boolean speed;
    private boolean engine;
    private boolean parking;
    private boolean ac;
    private boolean trip;
    private boolean positions;
    private boolean filterLimitor;
    private boolean alert;
    private boolean feeds;
    private boolean route;
    private boolean attendance;
    private boolean live;
    private boolean settings;
    private boolean documents;
    private boolean leaves;
    private boolean dir;
    private boolean immobilizer;
    /**
     * Goes with the immobilizer flag. It is a primitive int that defaults to 0 when not supplied,
     * so a real 0 cannot be told apart from a missing value.
     */
    private int immobilizerIO;

    public boolean isDir() {
        return dir;
    }

    public boolean isRoute() {
        return route;
    }

    public boolean isAttendance() {
        return attendance;
    }

    public boolean isFeeds() {
        return feeds;
    }

    public boolean isLeaves() {
        return leaves;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isDocuments() {
        return documents;
    }

    public boolean isFilterLimitor() {
        return filterLimitor;
    }

    public boolean isAlert() {
        return alert;
    }

    public boolean isSettings() {
        return settings;
    }

    public boolean isAc() {
        return ac;
    }

    public boolean isTrip() {
        return trip;
    }

    public boolean isPositions() {
        return positions;
    }

    public boolean isSpeed() {
        return speed;
    }

    public boolean isEngine() {
        return engine;
    }

    public boolean isParking() {
        return parking;
    }

    public int getImmobilizerIO() {
        return immobilizerIO;
    }

    public boolean isImmobilizer() {
        return immobilizer;
    }
}
