package com.cyrobex.track.commons;

/**
 * The helper constants plus the shared flag that tells a list to reload once a dialog that
 * changed its data is closed.
 */
public class Constants extends com.cyrobex.track.helper.Constants {
    public static boolean REFRESH_DATA = false;
}
