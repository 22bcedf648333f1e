/*
 * Response wrapping a list of Visitors entries, which starts empty, together with the boolean flag
 * hm, which defaults to false.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorsResponse extends GenericResponse {
    private boolean hm;
    private List<Visitors> data = new ArrayList<>();

    public boolean isHm() {
        return hm;
    }

    public List<Visitors> getData() {
        return data;
    }
}
