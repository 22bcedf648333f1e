/*
 * Collects the fields of a task-creation request (title, description, asset, priority, time span,
 * form, place, repeat settings and customer) through setters only, with no getters. Callers set
 * fields one by one before passing the object on.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.Map;

public class CreateEmpTaskRequest {
    private String id;
    private String title;
    private String desc;
    private String assetId;
    private String priority;
    /**
     * Boxed Long, so an unset start or end time stays null, distinct from 0.
     */
    private Long startTime;
    private Long endTime;
    /**
     * Starts as an empty map, so an unset info is empty rather than null, but setInfo can replace
     * it with any map, including null.
     */
    private Map<String, String> info = new HashMap<>();
    private String formId;
    private String placeId;
    private Integer intervalT;
    private String interval;
    private boolean repeatT;
    private String empCustomerId;

    public void setRepeatT(boolean repeatT) {
        this.repeatT = repeatT;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    /**
     * Overloads the primitive setter: a Boolean argument resolves here and is unboxed, so passing
     * null throws NullPointerException, while a literal true or false resolves to the primitive
     * version.
     */
    public void setRepeatT(Boolean repeatT) {
        this.repeatT = repeatT;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setIntervalT(Integer intervalT) {
        this.intervalT = intervalT;
    }



    public void setId(String id) {
        this.id = id;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
