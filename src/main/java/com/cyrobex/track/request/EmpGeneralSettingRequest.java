/*
 * Builds the body for saving the employee general settings, filled only through setters.
 */
package com.cyrobex.track.request;

/**
 * selfie and location are boxed: a punch-in condition that was removed is left out.
 */
public class EmpGeneralSettingRequest {
    private String orgName;
    /**
     * workingHours and autoPunchOutHrs are primitives, so a value that was never set is 0 rather
     * than absent.
     */
    private int workingHours;
    private String dateRange;
    private int autoPunchOutHrs;
    /**
     * Null until setPunchInMax is called. The setter takes a primitive long, so once the field is
     * set it cannot go back to null.
     */
    private Long punchInMax;
    private Boolean selfie;
    private Boolean location;
    /**
     * Reads false when never set.
     */
    private boolean halfLeaveEnable;
    private boolean punchInRequired;

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setWorkingHours(int workingHours) {
        this.workingHours = workingHours;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public void setAutoPunchOutHrs(int autoPunchOutHrs) {
        this.autoPunchOutHrs = autoPunchOutHrs;
    }

    public void setPunchInMax(long punchInMax) {
        this.punchInMax = punchInMax;
    }

    /**
     * Takes a Boolean, so passing null clears the condition again.
     */
    public void setSelfie(Boolean selfie) {
        this.selfie = selfie;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }

    public void setHalfLeaveEnable(boolean halfLeaveEnable) {
        this.halfLeaveEnable = halfLeaveEnable;
    }

    public void setPunchInRequired(boolean punchInRequired) {
        this.punchInRequired = punchInRequired;
    }
}
