/*
 * Wraps a list of EmpCustomer items in the common envelope. data starts empty, and hm reads false
 * unless it is set.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmpCustomer;

import java.util.ArrayList;
import java.util.List;

public class EmpCustomerResponse extends GenericResponse {
    private List<EmpCustomer> data = new ArrayList<>();
    private boolean hm;

    public List<EmpCustomer> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
