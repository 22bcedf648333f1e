/*
 * Returns one customer's id, name, contact details, thumbnail, place id and resolved place,
 * status, tags and actions. setId is the only setter.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class GetEmpCustomerResponse extends GenericResponse {
    private String id;
    private String name;
    private String mobile;
    private String email;
    private String thumb;
    private String placeId;
    private String status;


    /**
     * Kept next to placeId; the two are separate fields, and nothing here keeps them in step.
     */
    private Place place;
    /**
     * Starts as an empty list, whereas actions below has no initializer and reads null when
     * unfilled, so callers should null-check getActions but not getTags.
     */
    private List<TagList> tags= new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<KeyValue> getActions() {
        return actions;
    }

    private List<KeyValue> actions;


    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<TagList> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getThumb() {
        return thumb;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Place getPlace() {
        return place;
    }
}
