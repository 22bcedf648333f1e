/*
 * Reply holding a list of GeoFence records beside the GenericResponse fields; the list starts
 * empty rather than null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.GeoFence;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchResponse extends GenericResponse {
    private List<GeoFence> geoFence = new ArrayList<>();

    public List<GeoFence> getGeoFence() {
        return geoFence;
    }
}
