package com.cyrobex.track.response;

/**
 * One entry of the fleet/employee push settings maps; no field of it is read by the app.
 */
public class PushSettings {
}
