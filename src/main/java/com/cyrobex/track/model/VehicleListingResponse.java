/*
 * Wraps a list of VehicleResponse items in the common envelope; getData returns the held list
 * itself.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleListingResponse extends GenericResponse {
    private List<VehicleResponse> data = new ArrayList<>();

    public List<VehicleResponse> getData() {
        return data;
    }
}
