/*
 * Holds one visitor type reply, read only through getters: its title, icon and status, a map of
 * named on/off features, the companies, the entry and exit reason lists and the available actions.
 * Every collection starts empty rather than null.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * reasons are the visit reasons offered on entry, reasonsO those offered on exit.
 */
public class VisitorTypeGetResponse extends GenericResponse {
    private String title;
    private String icon;
    private KeyValue status;
    /**
     * LinkedHashMap keeps the flags in insertion order for anything iterating them; get on a
     * missing name returns null, not false, so a caller unboxing it must check first.
     */
    private Map<String, Boolean> feature = new LinkedHashMap<>();
    private List<VisitorCompany> companies = new ArrayList<>();
    private List<String> reasons = new ArrayList<>();
    private List<String> reasonsO = new ArrayList<>();
    private List<VisitorAction> action = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public KeyValue getStatus() {
        return status;
    }

    public Map<String, Boolean> getFeature() {
        return feature;
    }

    public List<VisitorCompany> getCompanies() {
        return companies;
    }

    public List<String> getReasons() {
        return reasons;
    }

    public List<String> getReasonsO() {
        return reasonsO;
    }

    public List<VisitorAction> getAction() {
        return action;
    }
}
