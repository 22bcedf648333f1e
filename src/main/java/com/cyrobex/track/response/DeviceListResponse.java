/*
 * Wraps a list of Asset items in the common envelope; getData returns the held list itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResponse extends GenericResponse {
    private List<Asset> data = new ArrayList<>();

    public List<Asset> getData() {
        return data;
    }
}
