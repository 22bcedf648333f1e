package com.cyrobex.track.model;

/**
 * left puts the comment on the left of the thread; tc and bc are text and background colours,
 * ts the text size in sp, and dateTime is in epoch milliseconds.
 */
public class ExpenseComment {
    private boolean left;
    private String author;
    private String creator;
    private String message;
    private long dateTime;
    private String tc;
    private String bc;
    private Integer ts;

    public boolean isLeft() {
        return left;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreator() {
        return creator;
    }

    public String getMessage() {
        return message;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getTc() {
        return tc;
    }

    public String getBc() {
        return bc;
    }

    public Integer getTs() {
        return ts;
    }
}
