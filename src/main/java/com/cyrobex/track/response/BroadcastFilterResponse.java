/*
 * Wraps a list of BroadcastFilters in the common envelope; getData returns the held list itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastFilters;

import java.util.ArrayList;
import java.util.List;

public class BroadcastFilterResponse extends GenericResponse {
    private List<BroadcastFilters> data = new ArrayList<>();

    public List<BroadcastFilters> getData() {
        return data;
    }
}
