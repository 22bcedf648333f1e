// Stand-in for Google Maps' Projection: Web Mercator maths between the camera, the map view's
// size and lat/lng (256 dp world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double WORLD = 256.0;

    private final double centerX;
    private final double centerY;
    private final double scale;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.centerX = x(camera.target.longitude);
        this.centerY = y(camera.target.latitude);
        this.scale = Math.pow(2, camera.zoom);
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Takes no account of map padding, unlike the library, whose visible region leaves the padded
     * area out.
     */
    public VisibleRegion getVisibleRegion() {
        double halfW = widthDp / 2 / scale;
        double halfH = heightDp / 2 / scale;
        double north = latitude(Math.max(0, centerY - halfH));
        double south = latitude(Math.min(WORLD, centerY + halfH));
        double west = -180.0;
        double east = 180.0;
        if (halfW * 2 < WORLD) {
            west = longitude(centerX - halfW);
            east = longitude(centerX + halfW);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** The lat/lng under a point of the map view, given in dp from its top left corner. */
    LatLng fromScreen(double xDp, double yDp) {
        double y = Math.max(0, Math.min(WORLD, centerY + (yDp - heightDp / 2) / scale));
        return new LatLng(latitude(y), longitude(centerX + (xDp - widthDp / 2) / scale));
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0 * WORLD;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return WORLD / 2 * (1 - Math.log((1 + sin) / (1 - sin)) / (2 * Math.PI));
    }

    static double longitude(double x) {
        return x / WORLD * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
    }
}
