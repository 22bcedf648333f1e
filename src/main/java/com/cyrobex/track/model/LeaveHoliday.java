/*
 * Read-only holiday record with an id, a list of strings d that starts empty rather than null, and
 * two boolean flags.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LeaveHoliday {
    private String id;
    private List<String> d = new ArrayList<>();
    private boolean de;
    private boolean u;

    public List<String> getD() {
        return d;
    }

    public String getId() {
        return id;
    }

    public boolean isDe() {
        return de;
    }

    public boolean isU() {
        return u;
    }
}
