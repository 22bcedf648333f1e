// Stand-in for Google Maps' LatLngBounds: a lat/lng rectangle (it may cross the 180th meridian)
// with a Builder that grows it to hold every included point.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Any pair of corners is accepted here, unlike the Maps SDK, which throws
     * IllegalArgumentException when the southwest latitude is above the northeast one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double lng) {
        return southwest.longitude <= northeast.longitude
                ? southwest.longitude <= lng && lng <= northeast.longitude
                : southwest.longitude <= lng || lng <= northeast.longitude;
    }

    public LatLngBounds including(LatLng point) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (!containsLongitude(point.longitude)) {
            // Grows on the side that needs the smaller extension.
            if (mod360(west - point.longitude) < mod360(point.longitude - east)) {
                west = point.longitude;
            } else {
                east = point.longitude;
            }
        }
        return new LatLngBounds(new LatLng(Math.min(southwest.latitude, point.latitude), west),
                new LatLng(Math.max(northeast.latitude, point.latitude), east));
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (west + east) / 2);
    }

    private static double mod360(double x) {
        return ((x % 360.0) + 360.0) % 360.0;
    }

    public static final class Builder {

        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) {
                throw new IllegalStateException("no included points");
            }
            return bounds;
        }
    }
}
