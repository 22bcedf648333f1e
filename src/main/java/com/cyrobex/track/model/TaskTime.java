package com.cyrobex.track.model;

/**
 * One row of a task's time line; timeType is START, STARTED, COMPLETED or END.
 */
public class TaskTime {
    private String title;
    private String date;
    private String timeType;

    public TaskTime(String title, String date, String timeType) {
        this.title = title;
        this.date = date;
        this.timeType = timeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTimeType() {
        return timeType;
    }
}
