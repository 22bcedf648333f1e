/*
 * Returns a picked date both as a Calendar and a formatted string.
 */
package com.cyrobex.track.api.listeners;

import java.util.Calendar;

public interface OnDate {
    void getDate(Calendar date, String formatedDate);
}
