/*
 * Response for a single visitor request: whether the party is a customer, whether the request was
 * not found, identifiers, display strings such as title, label, icons, status with its colour,
 * flat and company, a timer flag and the available actions.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorRequestResponse extends GenericResponse {
    /**
     * Both flags default to false, so a response that sets neither reads as a found, non-customer
     * request.
     */
    private boolean customer;
    private boolean notFound;
    private String id;
    private String iden;
    private String title;
    private boolean timer;

    private String label;
    private String typeIcon;
    private String status;
    private String statusColor;
    private String companyIcon;
    private String flat;
    private String company;

    /**
     * Starts empty, so getActions gives an empty list when no actions were supplied.
     */
    private List<VisitorAction> actions = new ArrayList<>();

    public boolean isCustomer() {
        return customer;
    }

    public boolean isNotFound() {
        return notFound;
    }

    public List<VisitorAction> getActions() {
        return actions;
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

    public String getLabel() {
        return label;
    }

    public String getFlat() {
        return flat;
    }

    public boolean isTimer() {
        return timer;
    }

    public String getIden() {
        return iden;
    }

    public String getCompanyIcon() {
        return companyIcon;
    }

    public String getCompany() {
        return company;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }
}
