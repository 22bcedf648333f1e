/*
 * Builds the body for saving a vendor through setters only; any field that is never set stays
 * null.
 */
package com.cyrobex.track.request;

import java.util.List;
import java.util.Map;

/**
 * onBoard is the on-boarding date in epoch milliseconds, as text.
 */
public class VendorRequest {
    private String name;
    private String mobile;
    private String onBoard;
    private String thumb;
    /**
     * Both collections are stored by reference, so edits made to them after the setter call change
     * what this request holds.
     */
    private List<String> domesticTypeId;
    private Map<String, String> tags;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOnBoard(String onBoard) {
        this.onBoard = onBoard;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setDomesticTypeId(List<String> domesticTypeId) {
        this.domesticTypeId = domesticTypeId;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
