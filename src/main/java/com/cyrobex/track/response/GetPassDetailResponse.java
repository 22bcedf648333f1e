package com.cyrobex.track.response;

/**
 * The answer to a gate-pass look-up, handed whole to the pass detail dialog.
 */
public class GetPassDetailResponse extends GenericResponse {
}
