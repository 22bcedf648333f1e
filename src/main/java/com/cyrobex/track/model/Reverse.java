package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * The address found for a coordinate.
 */
public class Reverse extends GenericResponse {
    private String address;

    public String getAddress() {
        return address;
    }
}
