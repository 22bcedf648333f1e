/*
 * Describes a report to create or edit: identity, sharing, schedule (frequency, hour, email
 * recipients), date selection, type and subtype, a run-on-create flag and a list of conditions.
 * Every field has a plain getter and setter with no checks, so values such as hourOfDay are stored
 * as given, and a fresh object reads 0, false or null except conditions, which starts as an empty
 * list.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.ReportCondition;
import com.cyrobex.track.model.ReportDateFilter;

import java.util.ArrayList;
import java.util.List;

public class ReportCreate  {
    private String id;
    private String title;
    private boolean shared;
    private boolean scheduled;
    private String frequency;
    private int hourOfDay;
    /**
     * A single string, not a list; no splitting or validation of several addresses is done here.
     */
    private String emails;
    private String dateType;
    private ReportDateFilter dateFilter;
    private String type;
    private String subType;
    private boolean creatNRun;
    private List<ReportCondition> conditions = new ArrayList<>();
    /**
     * Boxed, so getEdit can return null when never set, a third state besides true and false;
     * unboxing it into a boolean in that case throws NullPointerException.
     */
    private Boolean edit;

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public String getEmails() {
        return emails;
    }

    public String getDateType() {
        return dateType;
    }

    public ReportDateFilter getDateFilter() {
        return dateFilter;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public boolean isCreatNRun() {
        return creatNRun;
    }

    public List<ReportCondition> getConditions() {
        return conditions;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setDateFilter(ReportDateFilter dateFilter) {
        this.dateFilter = dateFilter;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setCreatNRun(boolean creatNRun) {
        this.creatNRun = creatNRun;
    }

    /**
     * Replaces the list outright, so passing null makes getConditions return null instead of the
     * default empty list.
     */
    public void setConditions(List<ReportCondition> conditions) {
        this.conditions = conditions;
    }
}
