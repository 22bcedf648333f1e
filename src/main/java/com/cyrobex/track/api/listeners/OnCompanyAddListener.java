/*
 * Passes a newly added company's data back to the caller.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.visitor.CompanyData;

public interface OnCompanyAddListener {
    void addCompany(CompanyData data);
}
