/*
 * Holds eighteen on/off feature switches for a customer. Ten start true (places, geoTag,
 * immobilizer, trips, assetGroup, assetShare, assetFilter, alertFilter, feedsFilter,
 * vehiclesFilter) and the other eight start false, so a fresh object enables those and disables
 * traffic, cluster, routes and the school and employee flags. Seven flags have setters; the rest
 * can only be read through their getters.
 */
package com.cyrobex.track.response;

public class CustomerFeatures {
    private boolean places=true;
    private boolean geoTag=true;
    private boolean immobilizer=true;
    private boolean trips=true;
    private boolean assetGroup=true;
    private boolean assetShare=true;
    private boolean assetFilter=true;
    private boolean alertFilter=true;
    private boolean feedsFilter=true;
    private boolean vehiclesFilter=true;
    private boolean traffic;
    private boolean cluster;
    /**
     * Set to false explicitly, which matches the Java default the other false flags get.
     */
    private boolean schoolUser=false;
    private boolean employeeTrack;
    private boolean employeeOrder;
    private boolean employeeServiceRequest;

    public boolean isEmployeeServiceRequest() {
        return employeeServiceRequest;
    }

    public boolean isEmployeeCustomerApp() {
        return employeeCustomerApp;
    }

    /**
     * Declared apart from the other employee flags but, like them, has no initializer and starts
     * false.
     */
    private boolean employeeCustomerApp;


    public boolean isSchoolUser() {
        return schoolUser;
    }

    public boolean isEmployeeOrder() {
        return employeeOrder;
    }

    public boolean isEmployeeTrack() {
        return employeeTrack;
    }

    public boolean isVehiclesFilter() {
        return vehiclesFilter;
    }

    public boolean isRoutes() {
        return routes;
    }

    /**
     * Starts false, unlike most filter and asset flags, so routes stay off unless set by means
     * outside this class.
     */
    private boolean routes;

    public boolean isAssetFilter() {
        return assetFilter;
    }

    public boolean isAlertFilter() {
        return alertFilter;
    }

    public boolean isFeedsFilter() {
        return feedsFilter;
    }

    public boolean isAssetShare() {
        return assetShare;
    }

    public boolean isAssetGroup() {
        return assetGroup;
    }

    public void setAssetGroup(boolean assetGroup) {
        this.assetGroup = assetGroup;
    }

    public boolean isTrips() {
        return trips;
    }

    public void setTrips(boolean trips) {
        this.trips = trips;
    }

    public boolean isImmobilizer() {
        return immobilizer;
    }

    public void setImmobilizer(boolean immobilizer) {
        this.immobilizer = immobilizer;
    }

    public boolean isPlaces() {
        return places;
    }

    public void setPlaces(boolean places) {
        this.places = places;
    }

    public boolean isGeoTag() {
        return geoTag;
    }

    public void setGeoTag(boolean geoTag) {
        this.geoTag = geoTag;
    }

    public boolean isTraffic() {
        return traffic;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public void setTraffic(boolean traffic) {
        this.traffic = traffic;
    }
}
