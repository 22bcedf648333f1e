/*
 * Wraps a list of EmpManager items in the common envelope; getData returns the held list itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmpManager;

import java.util.ArrayList;
import java.util.List;

public class EmpManagerResponse extends GenericResponse {
    private List<EmpManager> data = new ArrayList<>();

    public List<EmpManager> getData() {
        return data;
    }
}
