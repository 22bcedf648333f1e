package com.cyrobex.track.model.visitor;

import android.net.Uri;

/**
 * A company while a visitor type is edited. added marks one already saved on the server; uri is
 * the picked picture, if any, while icon is its uploaded key or address.
 */
public class CompanyData {
    private String id;
    private String title;
    private String icon;
    private boolean added;
    private Uri uri;

    public CompanyData(String id, String title, String icon, boolean added, Uri uri) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.added = added;
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isAdded() {
        return added;
    }

    public Uri getUri() {
        return uri;
    }
}
