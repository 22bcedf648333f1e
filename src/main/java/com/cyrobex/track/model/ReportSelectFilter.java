package com.cyrobex.track.model;

/**
 * Handed on whole to the screen that shows it; no field of it is read here.
 */
public class ReportSelectFilter {
}
