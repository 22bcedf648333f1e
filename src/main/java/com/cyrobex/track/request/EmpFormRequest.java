/*
 * Carries a form definition (id, title, status, type, data type, workflow id, two field lists,
 * filters and feature flags), mostly write-only, with getters just for type and status. The two
 * field lists start empty, while filter and feature stay null until their setters run.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmpFormRequest {
    private String id;
    private String title;
    private String status;
    /**
     * data and empCustData hold separate field lists; both default to empty ArrayLists, so a
     * request that sets neither carries empty lists, not null.
     */
    private List<AddFormField> data = new ArrayList<>();
    private String type;
    private String dataType;
    private String workFlowId;
    /**
     * Each key maps to its own list of filters, so one form can carry several filter groups.
     */
    private Map<String,List<BroadcastFilter>> filter;
    private Map<String, Boolean> feature;
    private List<AddFormField> empCustData = new ArrayList<>();

    public void setFeature(Map<String, Boolean> feature) {
        this.feature = feature;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEmpCustData(List<AddFormField> empCustData) {
        this.empCustData = empCustData;
    }

    public void setWorkFlowId(String workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getType() {
        return type;
    }

    public void setFilter(Map<String, List<BroadcastFilter>> filter) {
        this.filter = filter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<AddFormField> data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
