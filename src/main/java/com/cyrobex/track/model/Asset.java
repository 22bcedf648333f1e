/*
 * Holds one asset as returned to the app, from list row data through vehicle, employee and
 * tracking detail. Only selected has a setter; every other field is read through getters and is
 * never set by this class's own code. Each list field except imCommands starts as an empty list.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteDetailResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracked asset (vehicle, employee or other asset), both as a list row and as the detail the
 * asset screens show and edit. assetType is VEHICLE, EMPLOYEE or ASSET; type is the vehicle or
 * asset kind. dob and doj are "yyyy-MM-dd'T'HH:mm:ss" strings; rl marks a live route.
 */
public class Asset extends GenericResponse {
    private String id;
    private String title;
    private String number;
    private String assetType;
    private String type;
    private String color;
    private String thumb;
    private String groupId;
    private String groupT;
    /**
     * A UI-side flag and the only settable field, letting screens mark rows as chosen. It defaults
     * to false.
     */
    private boolean selected;

    private String model;
    private String manufacture;
    private String purchaseYear;
    /**
     * Defaults to 0 when no value is present, so 0 can't be told apart from missing.
     */
    private float mileage;
    private String fuelType;

    private String email;
    private String role;
    private String addr;
    private String gender;
    private String bgrp;
    private String parentId;
    private String dob;
    private String doj;
    private boolean track;
    /**
     * A boxed Boolean, unlike the other flags, so it can be null as well as true or false.
     */
    private Boolean manpower;
    private boolean autoPunchOutDisable;
    private boolean controlTrack;
    /**
     * Starts empty, so getTags returns a list rather than null unless a null is put there from
     * outside.
     */
    private List<TagList> tags = new ArrayList<>();

    private AssetFeatures features;
    private GeoData geoData;
    private boolean rl;
    private LiveRoute liveRouteDto;
    private RouteDetailResponse routeDto;
    /**
     * Each inner list holds one group of top-bar menu entries.
     */
    private List<List<TopBarMenu>> topBar = new ArrayList<>();

    private List<String> alertsAvai = new ArrayList<>();
    private DeviceAlert alerts;
    private boolean shared;
    private String rideURL;
    private String linkString;
    private String rideShareDesc;
    private Subscription subscription;
    private boolean showState;
    private boolean immobilizerState;
    /**
     * It has no initializer, unlike the other lists, so getImCommands can return null.
     */
    private List<Command> imCommands;
    private boolean attach;
    private String trackerId;
    private String routeId;
    private String routeName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String getThumb() {
        return thumb;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupT() {
        return groupT;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getModel() {
        return model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getPurchaseYear() {
        return purchaseYear;
    }

    public float getMileage() {
        return mileage;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getAddr() {
        return addr;
    }

    public String getGender() {
        return gender;
    }

    public String getBgrp() {
        return bgrp;
    }

    public String getParentId() {
        return parentId;
    }

    public String getDob() {
        return dob;
    }

    public String getDoj() {
        return doj;
    }

    public boolean isTrack() {
        return track;
    }

    /**
     * May return null; unboxing it straight into a boolean would throw a NullPointerException.
     */
    public Boolean getManpower() {
        return manpower;
    }

    public boolean isAutoPunchOutDisable() {
        return autoPunchOutDisable;
    }

    public boolean isControlTrack() {
        return controlTrack;
    }

    public List<TagList> getTags() {
        return tags;
    }

    public AssetFeatures getFeatures() {
        return features;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public boolean isRl() {
        return rl;
    }

    public LiveRoute getLiveRouteDto() {
        return liveRouteDto;
    }

    public RouteDetailResponse getRouteDto() {
        return routeDto;
    }

    /**
     * Returns the list itself rather than a copy, so changes made through it change this Asset.
     */
    public List<List<TopBarMenu>> getTopBar() {
        return topBar;
    }

    public List<String> getAlertsAvai() {
        return alertsAvai;
    }

    public DeviceAlert getAlerts() {
        return alerts;
    }

    public boolean isShared() {
        return shared;
    }

    public String getRideURL() {
        return rideURL;
    }

    public String getLinkString() {
        return linkString;
    }

    public String getRideShareDesc() {
        return rideShareDesc;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isShowState() {
        return showState;
    }

    public boolean isImmobilizerState() {
        return immobilizerState;
    }

    public List<Command> getImCommands() {
        return imCommands;
    }

    public boolean isAttach() {
        return attach;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    /**
     * The tracker subscription period, as display text.
     */
    public static class Subscription {
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
