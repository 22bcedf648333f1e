/*
 * Returns a form for display or editing: id, title, status, edit flag, data type, two field lists,
 * a linked workflow, grouped filters, actions and feature flags. Every collection starts empty,
 * and the getters return the stored objects themselves, so callers see and can change their
 * contents.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.WorkflowSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpGetFormResponse extends GenericResponse {
    private String id;
    private String title;
    private boolean edit;
    private String status;
    private List<AddFormField> data= new ArrayList<>();

    public String getDataType() {
        return dataType;
    }

    private String dataType;

    public List<AddFormField> getEmpCustData() {
        return empCustData;
    }

    private List<AddFormField> empCustData= new ArrayList<>();

    public WorkflowSearch getWorkFlow() {
        return workFlow;
    }

    /**
     * Not initialized, so getWorkFlow returns null when this field was never filled.
     */
    private WorkflowSearch workFlow;


    public Map<String, List<BroadcastFilter>> getFilter() {
        return filter;
    }

    private Map<String,List<BroadcastFilter>> filter=new HashMap<>();

    /**
     * Actions appear twice: as a key-to-string map here and as a plain string list under
     * getAction; both default to empty.
     */
    public Map<String, String> getActions() {
        return actions;
    }

    private Map<String,String> actions=new HashMap<>();

    public List<String> getAction() {
        return action;
    }

    private List<String> action= new ArrayList<>();

    public boolean isEdit() {
        return edit;
    }

    public List<AddFormField> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

  private HashMap<String,Boolean> feature=new HashMap<>();


    public HashMap<String, Boolean> getFeature() {
        return feature;
    }
}
