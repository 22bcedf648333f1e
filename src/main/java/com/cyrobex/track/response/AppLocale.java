/*
 * Holds one entry of the appLocales list: a key with its title.
 */
package com.cyrobex.track.response;

public class AppLocale {
    private String key;
    private String title;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
