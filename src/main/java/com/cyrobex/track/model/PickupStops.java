package com.cyrobex.track.model;

/**
 * time and arrivalTime are ISO date-time strings; arrived is null until the stop is reached or
 * passed.
 */
public class PickupStops {
    private double lat;
    private double lng;
    private String name;
    private String time;
    private Boolean arrived;
    private String arrivalTime;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public Boolean getArrived() {
        return arrived;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
