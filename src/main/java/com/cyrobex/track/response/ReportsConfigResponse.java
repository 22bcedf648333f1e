package com.cyrobex.track.response;

/**
 * Held by TrackApplication; no member of it is read by the app.
 */
public class ReportsConfigResponse extends GenericResponse {
}
