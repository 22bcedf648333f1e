/*
 * Wraps the vehicle-type list in the common envelope; getData returns the held list, which starts
 * empty.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleSpecMetaResponse extends GenericResponse {
    private List<VehicleSpecMeta> data = new ArrayList<>();

    public List<VehicleSpecMeta> getData() {
        return data;
    }
}
