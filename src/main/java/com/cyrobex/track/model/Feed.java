/*
 * Read-only feed item with a title, raw and friendly date strings, detail, thumb, colour and type.
 */
package com.cyrobex.track.model;

public class Feed {
    private String title;
    private String dateTime;
    private String friendlyDate;
    private String detail;
    private String thumb;
    /**
     * The colour is kept as a string, not as a parsed colour value.
     */
    private String color;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getDetail() {
        return detail;
    }

    public String getThumb() {
        return thumb;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }

}
