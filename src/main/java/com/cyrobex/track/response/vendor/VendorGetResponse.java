/*
 * Response describing one vendor: identity and contact strings, an entry label with its colour, an
 * on-board value, three boolean flags, type, tag, action and status data, and the detail tabs to
 * show. The class declares only getters, so every field is read here but set elsewhere.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.vendor.VendorDetailTabs;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorGetResponse extends GenericResponse {

    private String id;
    private String name;
    private String thumb;
    private String mobile;
    private String lastEntry;
    private String entryLabel;
    private String entryLabelColor;
    private Long onBoard;
    /**
     * Primitive flags default to false when nothing sets them.
     */
    private boolean downloadGatePass;
    private boolean history;
    private boolean review;

    /**
     * These lists and the status have no initializer and stay null until set, unlike tabs below.
     */
    private List<KeyValue> type;
    private List<TagList> tags;
    private List<KeyValue> actions;
    private KeyValue status;
    /**
     * Starts empty, so callers can iterate the tabs without a null check.
     */
    private List<VendorDetailTabs> tabs = new ArrayList<>();

    public List<VendorDetailTabs> getTabs() {
        return tabs;
    }

    public Long getOnBoard() {
        return onBoard;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<KeyValue> getType() {
        return type;
    }

    public KeyValue getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public List<TagList> getTags() {
        return tags;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public String getEntryLabelColor() {
        return entryLabelColor;
    }

    public String getLastEntry() {
        return lastEntry;
    }

    public boolean isDownloadGatePass() {
        return downloadGatePass;
    }

    public boolean isHistory() {
        return history;
    }

    public boolean isReview() {
        return review;
    }

    public List<KeyValue> getActions() {
        return actions;
    }
}
