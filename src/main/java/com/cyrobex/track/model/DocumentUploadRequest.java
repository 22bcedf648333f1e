package com.cyrobex.track.model;

import java.util.List;

/**
 * thumb holds the uploaded images' ids; aId is the vehicle, null for a personal document.
 */
public class DocumentUploadRequest {
    private String title;
    private String type;
    private Long expireDate;
    private List<String> thumb;
    private String aId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }
}
