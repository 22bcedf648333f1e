package com.cyrobex.track.model.vendor;

/**
 * Handed on whole; no field of it is read by the app.
 */
public class VendorDetailTabs {
}
