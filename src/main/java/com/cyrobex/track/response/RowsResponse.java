package com.cyrobex.track.response;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list whose rows are read whole, each as its screen's own model.
 */
public class RowsResponse extends GenericResponse {
    private List<JsonObject> data = new ArrayList<>();
    private boolean hm;

    public List<JsonObject> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
