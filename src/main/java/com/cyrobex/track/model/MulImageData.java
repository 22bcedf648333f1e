/*
 * Mutable holder for one image. It tracks the source Uri, local path, remote url and success flag,
 * plus an optional id, type, action type, update flag, saved Uri and File. Each constructor sets
 * uri, url and success along with a different extra subset. Anything a constructor skips keeps its
 * default (null, false or 0) until a setter fills it.
 */
package com.cyrobex.track.model;

import android.net.Uri;

import java.io.File;

public class MulImageData {
    private Uri uri;
    /**
     * No constructor sets saveUri or file; they are filled only through setSaveUri and setFile.
     */
    private Uri saveUri;
    private String path;
    private String url;
    private File file;
    private boolean success;
    private String id;
    private String type;
    /**
     * Defaults to 0 when the object is built through a constructor that does not take actionType.
     */
    private int actionType;
    private boolean update;


    /**
     * Only this constructor and the next one record a path; the others leave it null.
     */
    public MulImageData(Uri uri, String path, String url, boolean success) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.path = path;
    }

    public MulImageData(Uri uri, String path, String url, boolean success, boolean update) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.update = update;
        this.path = path;
    }


    /**
     * This overload and the next one differ only in the type of the last parameter, String versus
     * int. A String argument therefore sets id and an int argument sets actionType.
     */
    public MulImageData(Uri uri, String url, boolean success, String id) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.id = id;
    }

    public MulImageData(Uri uri, String url, boolean success, int actionType) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.actionType = actionType;
    }

    public MulImageData(Uri uri, String url, boolean success, String id, String type,  int actionType) {
        this.uri = uri;
        this.url = url;
        this.success = success;
        this.id = id;
        this.type = type;
        this.actionType=actionType;
    }


    public MulImageData(Uri uri, String url, boolean success) {
        this.uri = uri;
        this.url = url;
        this.success = success;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public Uri getSaveUri() {
        return saveUri;
    }

    public void setSaveUri(Uri saveUri) {
        this.saveUri = saveUri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
