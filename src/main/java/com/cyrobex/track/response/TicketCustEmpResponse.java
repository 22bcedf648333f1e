/*
 * Response holding two OrderFormOp lists, customers and employees; both start as empty lists, so
 * neither getter returns null unless the field is replaced.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.OrderFormOp;

import java.util.ArrayList;
import java.util.List;

public class TicketCustEmpResponse extends GenericResponse {
    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();

    public List<OrderFormOp> getCustomers() {
        return customers;
    }

    public List<OrderFormOp> getEmployees() {
        return employees;
    }
}
