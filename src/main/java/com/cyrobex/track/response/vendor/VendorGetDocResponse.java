/*
 * Response describing one vendor document: a title, a comment, thumbnail strings, an expiry value
 * and a KeyValue type, all exposed through getters only.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;

import java.util.List;

public class VendorGetDocResponse extends GenericResponse {
    private String title;
    private String comment;
    private List<String> thumb;
    /**
     * Boxed Long, so it stays null when no expiry was given instead of defaulting to zero.
     */
    private Long expireDate;
    private KeyValue type;

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public KeyValue getType() {
        return type;
    }

    public List<String> getThumb() {
        return thumb;
    }
}
