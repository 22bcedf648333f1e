/*
 * Reply holding KeyValue entries beside the GenericResponse fields; data starts as an empty list
 * rather than null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class StageGetResponse extends GenericResponse {
    private List<KeyValue> data = new ArrayList<>();

    public List<KeyValue> getData() {
        return data;
    }
}
