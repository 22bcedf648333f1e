/*
 * Bundles app configuration for the client: storage bucket, day, week and task-filter labels,
 * locales, UI settings, customer, named URLs, login state, two timing values, default locale and a
 * terms link. Only customer has a setter; the rest are read through getters.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ApiURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigResponse extends GenericResponse {
    private String bucket;
    public String getBucket() {
        return bucket;
    }
    /**
     * Declared as HashMap, but the field is a LinkedHashMap, which extends HashMap, so the
     * returned map still iterates in insertion order; the same holds for getDays.
     */
    public HashMap<String, String> getWeeks() {
        return weeks;
    }

    public LinkedHashMap<String,String> getTaskFilters() {
        return taskFilters;
    }

    public HashMap<String, String> getDays() {
        return days;
    }
    private LinkedHashMap<String,String> days= new LinkedHashMap<>();

    public List<AppLocale> getAppLocales() {
        return appLocales;
    }
    private LinkedHashMap<String,String> weeks= new LinkedHashMap<>();
    private LinkedHashMap<String,String> taskFilters= new LinkedHashMap<>();
    private List<AppLocale> appLocales=new ArrayList<>();
    private String block;
    private MobileAppUI ui;

    private CustomerResponse customer;
    private Map<String, ApiURL> urls=new HashMap<>();
    private boolean loggedIn;

    /**
     * 60*1000 evaluates to 60000, twice live's 30000; neither has a setter, so both keep these
     * values unless filled by means outside this class.
     */
    private  int heartbeat=60*1000;
    private  int live=30*1000;

    public String getBlock() {
        return block;
    }

    public MobileAppUI getUi() {
        return ui;
    }

    public Map<String, ApiURL> getUrls() {
        return urls;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }


    public CustomerResponse getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerResponse customer) {
        this.customer = customer;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public int getLive() {
        return live;
    }

    /**
     * Defaults to "en" rather than null.
     */
    private String defaultLocale="en";

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public String getTermConditionUrl() {
        return termConditionUrl;
    }

    private String termConditionUrl;



}
