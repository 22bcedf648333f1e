/*
 * Reply holding RouteList records and the hm flag beside the GenericResponse fields; data starts
 * as an empty list, so it can be iterated without a null check.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.RouteList;

import java.util.ArrayList;
import java.util.List;

public class RouteListingResponse extends GenericResponse {
    private List<RouteList> data = new ArrayList<>();
    private boolean hm;

    public List<RouteList> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
