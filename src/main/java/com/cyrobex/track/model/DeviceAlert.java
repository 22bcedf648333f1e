/*
 * An asset's alert switches kept as a mutable bean. Each flag and the speed limit have paired
 * accessors, while timeR can only be set.
 */
package com.cyrobex.track.model;

/**
 * An asset's alert switches. time is the parking alert window; timeR says that a window is sent.
 */
public class DeviceAlert {
    private boolean speed;
    private boolean ignition;
    private boolean parking;
    private boolean geoFence;
    /**
     * The speed limit that goes with the speed switch; as an int it reads 0 until set.
     */
    private int maxSpeed;
    /**
     * Null until setTime is called.
     */
    private Time time;
    private boolean timeR;

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }

    public boolean isGeoFence() {
        return geoFence;
    }

    public void setGeoFence(boolean geoFence) {
        this.geoFence = geoFence;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    /**
     * timeR has no matching getter, unlike the other fields.
     */
    public void setTimeR(boolean timeR) {
        this.timeR = timeR;
    }
}
