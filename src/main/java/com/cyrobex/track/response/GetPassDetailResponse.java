package com.cyrobex.track.response;

/**
 * The answer to a gate-pass look-up, handed whole to the pass detail dialog: whose pass it is,
 * its code, IN or OUT, and the time of its last entry.
 */
public class GetPassDetailResponse extends GenericResponse {
    private String name;
    private String code;
    private String status;
    private String lastEntry;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getLastEntry() {
        return lastEntry;
    }
}
