package com.cyrobex.track.model;

/**
 * Part of TableFilter; no constant of it is used by the app.
 */
public enum FilterType {
}
