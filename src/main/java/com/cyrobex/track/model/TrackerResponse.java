package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

/**
 * The trackers answer for an asset, handed whole to the tracker attach dialog.
 */
public class TrackerResponse extends GenericResponse {
}
