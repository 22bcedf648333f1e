/*
 * Search response holding a KeyValue list of results, an int count, a long total and the boolean
 * flag hm.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorSearchResponse extends GenericResponse {

    /**
     * Starts empty, so an unfilled response yields no results rather than null.
     */
    private List<KeyValue> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    public List<KeyValue> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }
}
