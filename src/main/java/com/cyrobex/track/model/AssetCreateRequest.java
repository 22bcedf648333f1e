/*
 * Gathers what an asset create or update sends: the shared identity fields, the AssetType, and
 * vehicle, employee or plain-asset details, along with employee date fields at the top level. The
 * specifications and AppSettings are non-static inner classes, so each is made with request.new
 * VehicleSpecification() and the like. Fields without a getter, such as type and the emp date
 * fields, are only written here. Default values apply to anything never set: null for objects and
 * 0 for the primitive longs and float.
 */
package com.cyrobex.track.model;

import java.util.Map;

/**
 * The body of an asset create or update. Only the specification matching type is filled. The
 * specifications are inner classes, created through an AssetCreateRequest instance.
 */
public class AssetCreateRequest {
    private String id;
    private String name;
    private String number;
    private String assetGroupId;
    /**
     * Set-only, with no getter in this class.
     */
    private AssetType type;
    private VehicleSpecification specification;
    private EmployeeSpecification employeeSpecification;
    private AssetSpecification assetSpecification;
    /**
     * The text and numeric forms of the employee dates are set separately, and nothing here keeps
     * them in step.
     */
    private String empDobS;
    private String empDojS;
    /**
     * Primitive longs, so an unset date is sent as 0 rather than left out.
     */
    private long empDob;
    private long empDoj;

    /**
     * Uses the same three names as Asset's assetType values.
     */
    public enum AssetType {
        VEHICLE,
        EMPLOYEE,
        ASSET
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAssetGroupId() {
        return assetGroupId;
    }

    public void setAssetGroupId(String assetGroupId) {
        this.assetGroupId = assetGroupId;
    }

    public void setType(AssetType type) {
        this.type = type;
    }

    public VehicleSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(VehicleSpecification specification) {
        this.specification = specification;
    }

    public EmployeeSpecification getEmployeeSpecification() {
        return employeeSpecification;
    }

    public void setEmployeeSpecification(EmployeeSpecification employeeSpecification) {
        this.employeeSpecification = employeeSpecification;
    }

    public AssetSpecification getAssetSpecification() {
        return assetSpecification;
    }

    public void setAssetSpecification(AssetSpecification assetSpecification) {
        this.assetSpecification = assetSpecification;
    }

    public void setEmpDobS(String empDobS) {
        this.empDobS = empDobS;
    }

    public void setEmpDojS(String empDojS) {
        this.empDojS = empDojS;
    }

    public void setEmpDob(long empDob) {
        this.empDob = empDob;
    }

    public void setEmpDoj(long empDoj) {
        this.empDoj = empDoj;
    }

    /**
     * Carries the vehicle fields. Its year field corresponds to Asset's purchaseYear.
     */
    public class VehicleSpecification {
        private String type;
        private String color;
        private String model;
        private String manufacture;
        private String year;
        /**
         * A float that stays 0 unless set.
         */
        private float mileage;
        private String fuelType;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getManufacture() {
            return manufacture;
        }

        public void setManufacture(String manufacture) {
            this.manufacture = manufacture;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public float getMileage() {
            return mileage;
        }

        public void setMileage(float mileage) {
            this.mileage = mileage;
        }

        public String getFuelType() {
            return fuelType;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }
    }

    /**
     * dob and doj are epoch milliseconds; manpower is null unless the role is a manager.
     */
    public class EmployeeSpecification {
        private String email;
        /**
         * Holds the employee's password in plain text inside this request object.
         */
        private String password;
        private String role;
        private String label;
        private String addr;
        private String thumb;
        private String gender;
        private String bgrp;
        private String parentId;
        private boolean track;
        private Boolean manpower;
        private boolean autoPunchOutDisable;
        /**
         * Another inner class, so it also has to be created through an outer request instance.
         */
        private AppSettings appSettings;
        /**
         * Boxed Longs stay null until set. Their setters take a primitive long, so once set they
         * can't be cleared back to null this way.
         */
        private Long dob;
        private Long doj;
        /**
         * Null until set, unlike Asset's tags list, which starts empty.
         */
        private Map<String, String> tags;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBgrp() {
            return bgrp;
        }

        public void setBgrp(String bgrp) {
            this.bgrp = bgrp;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public boolean isTrack() {
            return track;
        }

        public void setTrack(boolean track) {
            this.track = track;
        }

        public Boolean getManpower() {
            return manpower;
        }

        public void setManpower(Boolean manpower) {
            this.manpower = manpower;
        }

        public boolean isAutoPunchOutDisable() {
            return autoPunchOutDisable;
        }

        public void setAutoPunchOutDisable(boolean autoPunchOutDisable) {
            this.autoPunchOutDisable = autoPunchOutDisable;
        }

        public AppSettings getAppSettings() {
            return appSettings;
        }

        public void setAppSettings(AppSettings appSettings) {
            this.appSettings = appSettings;
        }

        /**
         * May return null; assigning it to a long unboxes and throws a NullPointerException.
         */
        public Long getDob() {
            return dob;
        }

        public void setDob(long dob) {
            this.dob = dob;
        }

        public Long getDoj() {
            return doj;
        }

        public void setDoj(long doj) {
            this.doj = doj;
        }

        public Map<String, String> getTags() {
            return tags;
        }

        public void setTags(Map<String, String> tags) {
            this.tags = tags;
        }
    }

    /**
     * Carries only type and colour for the plain ASSET kind.
     */
    public class AssetSpecification {
        private String type;
        private String color;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /**
     * controlTrack lets the employee switch tracking on and off in the app.
     */
    public class AppSettings {
        private boolean controlTrack;

        public boolean isControlTrack() {
            return controlTrack;
        }

        public void setControlTrack(boolean controlTrack) {
            this.controlTrack = controlTrack;
        }
    }
}
