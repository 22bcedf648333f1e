/*
 * Read-only snapshot of a live route: a near location, an estimated arrival string, a single
 * LiveGeoPath, a list of them and the pickup stops.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LiveRoute {
    private String nearLocation;
    private String estimateTimeArvl;
    private LiveGeoPath geoData;
    /**
     * Both lists start empty, so their getters never return null unless a null replaces them.
     */
    private List<LiveGeoPath> liveGeoPath=new ArrayList<>();
    private List<PickupStops> pickupStops=new ArrayList<>();

    public String getEstimateTimeArvl() {
        return estimateTimeArvl;
    }

    public LiveGeoPath getGeoData() {
        return geoData;
    }

    public List<LiveGeoPath> getLiveGeoPath() {
        return liveGeoPath;
    }

    public String getNearLocation() {
        return nearLocation;
    }

    public List<PickupStops> getPickupStops() {
        return pickupStops;
    }
}
