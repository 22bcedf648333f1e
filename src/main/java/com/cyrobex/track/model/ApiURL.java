package com.cyrobex.track.model;

/**
 * One endpoint from the config's urls map: the path (or full address) and the HTTP method,
 * POST when none is given.
 */
public class ApiURL {
    private String url;
    private String method;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
