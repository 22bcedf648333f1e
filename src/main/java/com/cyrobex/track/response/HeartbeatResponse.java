/*
 * Adds one alerts count to the envelope; it reads 0 when never set.
 */
package com.cyrobex.track.response;

public class HeartbeatResponse extends GenericResponse {
    private int alerts;

    public int getAlerts() {
        return alerts;
    }
}
