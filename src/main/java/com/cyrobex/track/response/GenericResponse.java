package com.cyrobex.track.response;

/**
 * The envelope every answer carries: s is the success flag, msg the server's message, ed the
 * text shown for an empty list and d a single value (such as a share link).
 */
public class GenericResponse {
    private boolean s;
    private String msg;
    private String ed;
    private String d;

    public boolean isS() {
        return s;
    }

    public String getMsg() {
        return msg;
    }

    public String getEd() {
        return ed;
    }

    public String getD() {
        return d;
    }
}
