/*
 * Reply holding Place records and the hm flag beside the GenericResponse fields; data starts as an
 * empty list, so it can be iterated without a null check.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Place;

import java.util.ArrayList;
import java.util.List;

public class PlacesResponse extends GenericResponse {
    private List<Place> data = new ArrayList<>();
    private boolean hm;

    public List<Place> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
