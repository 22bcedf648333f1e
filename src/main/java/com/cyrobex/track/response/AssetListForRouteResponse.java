/*
 * Wraps a list of AssetListForRoute items in the common envelope; getData returns the held list
 * itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AssetListForRoute;

import java.util.ArrayList;
import java.util.List;

public class AssetListForRouteResponse extends GenericResponse {
    private List<AssetListForRoute> data = new ArrayList<>();

    public List<AssetListForRoute> getData() {
        return data;
    }
}
