/*
 * Builds the body for raising a service ticket, with each field set through its own setter and
 * null until then.
 */
package com.cyrobex.track.request;

import java.util.Map;

/**
 * data holds the service form's answers by field id.
 */
public class TicketRequestSend {
    private String title;
    private String serviceTypeId;
    private String empCustomerId;
    private String priority;
    private String assignTo;
    /**
     * Stored by reference, not copied, so entries put into the map after setData are part of this
     * request.
     */
    private Map<String, String> data;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
