package com.cyrobex.track.model;

/**
 * A recorded answer, sent as JSON: the audio format and the uploaded file's key.
 */
public class Sound {
    private String format;
    private String url;

    public Sound(String format, String url) {
        this.format = format;
        this.url = url;
    }
}
