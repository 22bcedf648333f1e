/*
 * Read-only timeline entry: a stage and its time, both kept as strings.
 */
package com.cyrobex.track.model;

public class OrderTimeline {
    private String time;
    private String stage;

    public String getTime() {
        return time;
    }

    public String getStage() {
        return stage;
    }
}
