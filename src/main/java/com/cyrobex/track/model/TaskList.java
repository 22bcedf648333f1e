/*
 * Read-only task record: the class has only getters, so every field arrives from outside, and the
 * boxed Long and Integer fields may be null when absent.
 */
package com.cyrobex.track.model;

import java.util.Map;

/**
 * An employee task. status is PENDING, INPROGRESS or COMPLETED; the times are epoch
 * milliseconds; empCustomer is the customer's name; intervalT is the chosen repeat interval.
 */
public class TaskList {
    private String id;
    private String title;
    private String desc;
    private String formId;
    private String formTitle;
    private String status;
    private String priority;
    private boolean editable;
    /**
     * repeatT is a primitive flag that reads false when absent, while intervalT is a boxed Integer
     * and can be null.
     */
    private boolean repeatT;
    private String interval;
    private Integer intervalT;
    /**
     * The task holds both placeId and the full place, and either may be null on its own.
     */
    private String placeId;
    private Place place;
    /**
     * empCustomerId identifies the customer, while empCustomer holds only the name.
     */
    private String empCustomerId;
    private String empCustomer;
    private String assetId;
    private String empName;
    /**
     * All four times are boxed Longs in epoch milliseconds, so a time not yet set reads null, and
     * unboxing it throws NullPointerException.
     */
    private Long start;
    private Long end;
    private Long started;
    private Long complete;
    /**
     * info has no default, so it is null unless supplied, unlike Place's tags list.
     */
    private Map<String, String> info;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getStatus() {
        return status;
    }

    public String getPriority() {
        return priority;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isRepeatT() {
        return repeatT;
    }

    public String getInterval() {
        return interval;
    }

    public Integer getIntervalT() {
        return intervalT;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Place getPlace() {
        return place;
    }

    public String getEmpCustomerId() {
        return empCustomerId;
    }

    public String getEmpCustomer() {
        return empCustomer;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getEmpName() {
        return empName;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public Long getStarted() {
        return started;
    }

    public Long getComplete() {
        return complete;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
