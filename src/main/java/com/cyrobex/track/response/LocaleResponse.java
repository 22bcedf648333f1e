/*
 * Holds a url and a string map for a locale; both stay null until filled.
 */
package com.cyrobex.track.response;

import java.util.Map;

public class LocaleResponse extends GenericResponse {
    private String url;
    private Map<String, String> data;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getData() {
        return data;
    }
}
