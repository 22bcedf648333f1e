/*
 * Wraps a list of Messages in the common envelope. data starts empty, and hm reads false unless it
 * is set.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Messages;

import java.util.ArrayList;
import java.util.List;

public class MessageListResponse extends GenericResponse {
    private List<Messages> data = new ArrayList<>();
    private boolean hm;

    public List<Messages> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
