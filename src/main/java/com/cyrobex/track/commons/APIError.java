package com.cyrobex.track.commons;

/**
 * Why a request failed: code is the HTTP status, or NETWORK when no answer came, TIMEOUT when it
 * came too late.
 */
public class APIError {
    public static final int NETWORK = 0;
    public static final int TIMEOUT = -1;
    public static final int SESSION_EXPIRED = 401;

    private int code;
    private String message;

    public APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
