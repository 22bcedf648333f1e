/*
 * Callbacks for attaching a chosen route list or vehicle list.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetListForRoute;
import com.cyrobex.track.model.RouteList;

public interface OnRouteAttachData {
    void attachRoute(RouteList routeList);
    void attachVehicle(AssetListForRoute assetList);
}
