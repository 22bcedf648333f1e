/*
 * Holds one account the user may switch to, read only through getters.
 */
package com.cyrobex.track.response;

public class Account {
    private String customerId;
    private String title;
    /**
     * trackers and created are boxed and stay null when missing, so check them before unboxing.
     */
    private Integer trackers;
    private Long created;
    private CustomerFeatures features;

    public String getCustomerId() {
        return customerId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTrackers() {
        return trackers;
    }

    public Long getCreated() {
        return created;
    }

    public CustomerFeatures getFeatures() {
        return features;
    }
}
