/*
 * Receives a picked customer or employee, each as an OrderFormOp.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.OrderFormOp;

public interface OnSerReqCusEmp {
    void getCustomer(OrderFormOp customer);

    void getEmployee(OrderFormOp employee);
}
