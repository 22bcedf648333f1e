/*
 * A route with a title, status, expected string, live flag and its stops. stops is the only field
 * that can be replaced after construction.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private String title;
    private String status;
    private boolean live;
    private String expected;
    private List<Stops> stops=new ArrayList<>();

    public String getExpected() {
        return expected;
    }

    /**
     * Boolean getter named getLive rather than isLive.
     */
    public boolean getLive() {
        return live;
    }

    public String getStatus() {
        return status;
    }

    public List<Stops> getStops() {
        return stops;
    }

    public void setStops(List<Stops> stops) {
        this.stops = stops;
    }

    public String getTitle() {
        return title;
    }
}
