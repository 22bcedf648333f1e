/*
 * One visitor entry as held in the VisitorsResponse data list: identifiers, title, status and
 * state each paired with a colour string, an otp, contact, share message, company with its icon,
 * flat, issuer, expiry and creation values, and its actions. Unlike the response classes it does
 * not extend GenericResponse.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.visitor.VisitorAction;

import java.util.ArrayList;
import java.util.List;

public class Visitors {

    private String id;
    private String iden;
    private String title;
    private String status;
    private String otp;
    private String contact;
    private String typeIcon;
    private String state;
    private String stateColor;
    private String statusColor;
    private String companyIcon;
    private String shareMsg;
    private String company;
    private String flat;
    private String issuedBy;
    /**
     * Expiry and creation are held as strings, not as a numeric time like
     * VendorGetResponse.onBoard, so they cannot be compared or sorted numerically here.
     */
    private String expired;
    private String created;

    /**
     * Starts empty, so a visitor without actions yields an empty list, not null.
     */
    private List<VisitorAction> actions = new ArrayList<>();

    public String getState() {
        return state;
    }

    public String getStateColor() {
        return stateColor;
    }

    public String getFlat() {
        return flat;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyIcon() {
        return companyIcon;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getOtp() {
        return otp;
    }

    public String getContact() {
        return contact;
    }

    public String getStatus() {
        return status;
    }

    public String getIden() {
        return iden;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public String getStatusColor() {
        return statusColor;
    }


    public String getExpired() {
        return expired;
    }

    public String getCreated() {
        return created;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public List<VisitorAction> getActions() {
        return actions;
    }
}
