package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The trackers answer for an asset (the free ones and the asset's own), handed whole to the
 * tracker attach dialog.
 */
public class TrackerResponse extends GenericResponse {
    private List<Tracker> data = new ArrayList<>();

    public List<Tracker> getData() {
        return data;
    }

    public static class Tracker {
        private String id;
        private String title;
        private String imei;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImei() {
            return imei;
        }
    }
}
