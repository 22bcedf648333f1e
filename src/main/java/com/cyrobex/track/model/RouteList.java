/*
 * Holds one route's summary as read-only data: its name, id, start and end times, status, attached
 * asset and driver. The class has no setters and no constructor with arguments, so every field
 * keeps its Java default (null or false) unless filled by means outside these methods.
 */
package com.cyrobex.track.model;

public class RouteList {
    private String name;
    private String id;
    /**
     * Times are kept as plain strings, so no parsing or ordering check between start and end
     * happens here.
     */
    private String startTime;
    private String endTime;
    private boolean assetAttach;
    private String attachMsg;
    private String assetNumber;
    private Driver driver;
    private String assetName;
    private String status;

    public String getAssetName() {
        return assetName;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public Driver getDriver() {
        return driver;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAssetAttach() {
        return assetAttach;
    }

    public String getAttachMsg() {
        return attachMsg;
    }

    public String getId() {
        return id;
    }
}
