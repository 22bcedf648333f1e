package com.cyrobex.track.model;

/**
 * Element type of a first-commit model; no field of it is read by the app.
 */
public class ReportFilters {
}
