/*
 * Read-only record of one expense claim: identifiers, title, currency, claimed and approved
 * amounts, status with its colour, employee details, a time, comments, form detail rows and the
 * allowed actions. The class has only getters, so every value comes from however the instance was
 * populated.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Expense {
    private String id;
    private String title;
    private String currency;
    /**
     * Amounts are kept as strings, so any arithmetic must parse them first.
     */
    private String claimed;
    private String approved;
    private String expFormId;
    private String status;
    /**
     * A primitive long, so an absent time reads as 0 rather than null.
     */
    private long dateTime;
    private String last;
    /**
     * The three lists start empty, so their getters return an empty list rather than null when
     * nothing was supplied, as long as no null replaces them.
     */
    private List<ExpenseComment> comment = new ArrayList<>();
    private String desc;
    private String empName;
    private String empColor;
    private String statusColor;
    private String formTitle;
    private String thumb;
    private List<FormDetails> data = new ArrayList<>();
    private List<String> action = new ArrayList<>();
    private boolean edit;
    private boolean canComment;

    public boolean isCanComment() {
        return canComment;
    }

    public List<String> getAction() {
        return action;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClaimed() {
        return claimed;
    }

    public String getCurrency() {
        return currency;
    }

    public String getApproved() {
        return approved;
    }

    public String getExpFormId() {
        return expFormId;
    }

    public String getStatus() {
        return status;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getLast() {
        return last;
    }

    public List<ExpenseComment> getComment() {
        return comment;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpColor() {
        return empColor;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public List<FormDetails> getData() {
        return data;
    }

    public boolean isEdit() {
        return edit;
    }
}
