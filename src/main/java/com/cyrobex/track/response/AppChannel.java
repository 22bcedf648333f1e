/*
 * A channel can hold child channels in subChannels, which forms a menu tree. Sorting a list of
 * channels puts them in ascending order.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry. Channels sort by order; a channelType this build does not know reads null.
 */
public class AppChannel implements Comparable<AppChannel> {
    private String id;
    private String name;
    private String action;
    private int order;
    private ChannelType channelType;
    /**
     * Starts empty, so walking the children of a leaf channel does nothing.
     */
    private List<AppChannel> subChannels = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public List<AppChannel> getSubChannels() {
        return subChannels;
    }

    public void setSubChannel(List<AppChannel> subChannels) {
        this.subChannels = subChannels;
    }

    @Override
    public int compareTo(AppChannel other) {
        // Compares the values instead of subtracting them, so it cannot overflow. For example,
        // order 2 against 5 gives -1, which puts the 2 first. Equal orders give 0 and keep their
        // relative positions in a stable sort such as Collections.sort.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
