/*
 * Gathers a customer's name, mobile, email, place, thumbnail and tags for a request, through
 * setters only.
 */
package com.cyrobex.track.request;

import java.util.Map;

public class EmpCustomerRequest {
    private String name;
    private String mobile;
    private String email;
    private String placeId;
    private String thumb;
    /**
     * Boxed so it can stay null, separate from an explicit true or false.
     */
    private Boolean removeThumb;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRemoveThumb(Boolean removeThumb) {
        this.removeThumb = removeThumb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }


    /**
     * Not created here; stays null until setTags is called.
     */
    private Map<String,String> tags;
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
