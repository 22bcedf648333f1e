/*
 * Holds the saved employee general settings and the list of date ranges. The boxed fields stay
 * null when they are absent.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmpDateRange;

import java.util.ArrayList;
import java.util.List;

/**
 * autoPunchOutHrs is text because the screen puts it straight into an EditText.
 */
public class EmpGeneralSettingResponse extends GenericResponse {
    private String orgName;
    private int workingHours;
    /**
     * EmpGeneralSettingRequest holds this value as an int, so it must be parsed first. For
     * example, "8" gives 8, while "" or null throws a NumberFormatException.
     */
    private String autoPunchOutHrs;
    /**
     * punchInMax, selfie and location are boxed and null when absent. Unboxing null throws a
     * NullPointerException.
     */
    private Long punchInMax;
    private boolean halfLeaveEnable;
    private boolean punchInRequired;
    private Boolean selfie;
    private Boolean location;
    /**
     * Starts empty, so a loop over it runs zero times when nothing fills it.
     */
    private List<EmpDateRange> dateRanges = new ArrayList<>();

    public String getOrgName() {
        return orgName;
    }

    public int getWorkingHours() {
        return workingHours;
    }

    public String getAutoPunchOutHrs() {
        return autoPunchOutHrs;
    }

    public Long getPunchInMax() {
        return punchInMax;
    }

    public boolean isHalfLeaveEnable() {
        return halfLeaveEnable;
    }

    public boolean isPunchInRequired() {
        return punchInRequired;
    }

    public Boolean getSelfie() {
        return selfie;
    }

    public Boolean getLocation() {
        return location;
    }

    public List<EmpDateRange> getDateRanges() {
        return dateRanges;
    }
}
