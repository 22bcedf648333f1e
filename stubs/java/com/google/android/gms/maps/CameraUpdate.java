// Stand-in for Google Maps' CameraUpdate: a camera move, either to a point and zoom or to fit a
// LatLngBounds into the map (or a given size) with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera this update gives on a map view of the given size in pixels. */
    CameraPosition apply(int mapWidthPx, int mapHeightPx, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double w = Math.max(1, (width > 0 ? width : mapWidthPx) - 2 * padding) / density;
        double h = Math.max(1, (height > 0 ? height : mapHeightPx) - 2 * padding) / density;
        double west = Projection.x(bounds.southwest.longitude);
        double spanX = Projection.x(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += Projection.WORLD;
        }
        double south = Projection.y(bounds.southwest.latitude);
        double north = Projection.y(bounds.northeast.latitude);
        double fit = Math.min(Math.log(w / spanX), Math.log(h / (south - north))) / Math.log(2);
        LatLng center = new LatLng(Projection.latitude((south + north) / 2), Projection.longitude(west + spanX / 2));
        return new CameraPosition(center, (float) Math.min(fit, GoogleMap.MAX_ZOOM));
    }
}
