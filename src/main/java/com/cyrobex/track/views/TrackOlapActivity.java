package com.cyrobex.track.views;

import android.content.Context;

/**
 * Implemented by the app's activities; Utils.handleResponse reaches the host screen through it.
 */
public interface TrackOlapActivity {
    Context getContext();

    boolean loaded();

    void handleMemory();

    void logout();

    Object getSystemService(String name);
}
