/*
 * Returns the details of one route: title, id, attached asset and attach message, driver, status,
 * a path of geo points and a list of stops. It shares the attach flag, attach message, driver and
 * status fields with RouteList and adds path and stops, with getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Driver;
import com.cyrobex.track.model.LiveGeoPath;
import com.cyrobex.track.model.PickupStops;

import java.util.ArrayList;
import java.util.List;

public class RouteDetailResponse extends GenericResponse {
    private String title;
    private String id;
    private String assetId;
    private String assetName;
    private boolean assetAttach;
    private String attachMsg;
    private Driver driver;
    private String status;
    /**
     * Both lists start empty, so a route with no recorded path or stops yields empty lists rather
     * than null.
     */
    private List<LiveGeoPath> path=new ArrayList<>();
    private List<PickupStops> stops= new ArrayList<>();

    public String getAttachMsg() {
        return attachMsg;
    }

    public String getId() {
        return id;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public boolean isAssetAttach() {
        return assetAttach;
    }

    public Driver getDriver() {
        return driver;
    }

    public List<LiveGeoPath> getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public List<PickupStops> getStops() {
        return stops;
    }

    public String getTitle() {
        return title;
    }
}
