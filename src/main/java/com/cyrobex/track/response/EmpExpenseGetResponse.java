/*
 * Wraps a single Expense; getData returns null until the field is filled.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Expense;

public class EmpExpenseGetResponse extends GenericResponse {
    private Expense data;

    public Expense getData() {
        return data;
    }
}
