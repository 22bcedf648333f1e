/*
 * Reply holding TagList records and the hm flag beside the GenericResponse fields; data starts as
 * an empty list rather than null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class TagResponse extends GenericResponse {
    private List<TagList> data = new ArrayList<>();
    private boolean hm;

    public List<TagList> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
