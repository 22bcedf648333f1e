/*
 * Returns one broadcast's title, description, thumbnail, type, status, edit flag, actions and
 * filters, on top of whatever GenericResponse holds, through getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class BroadcastGetResponse extends GenericResponse {
    private String title;

    public List<BroadcastFilter> getFilter() {
        return filter;
    }

    private boolean edit;
    private String desc;
    private String thumb;
    private String type;
    private String status;
    /**
     * Both lists start empty, and their getters return these same list objects, so a caller that
     * adds to them changes this response.
     */
    private List<KeyValue> actions = new ArrayList<>();
    private List<BroadcastFilter> filter = new ArrayList<>();

    public boolean isEdit() {
        return edit;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public List<KeyValue> getActions() {
        return actions;
    }
}
