package com.cyrobex.track.model.visitor;

/**
 * Handed on whole to the visitor dialogs; no field of it is read by the app.
 */
public class VisitorType {
}
