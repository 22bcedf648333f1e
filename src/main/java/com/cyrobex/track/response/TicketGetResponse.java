/*
 * Holds one ticket reply, read only through getters: its identity and title, the service form,
 * customer and assignee each as an id with a matching title, priority and stage, two lists of
 * AddFormField entries, the timeline, audit history, notes and the review. No field has a setter,
 * so the values are those present once the object is filled. Each list starts empty rather than
 * null, while the strings stay null, stageAvl false and feedbackData null unless a value is set.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * A service ticket. priority is a key of the config's taskFilters; feedbackData is null until the
 * customer has reviewed the ticket.
 */
public class TicketGetResponse extends GenericResponse {
    private String iden;
    private String title;
    private String serviceFormId;
    private String serviceFormTitle;
    private String empCustomerId;
    private String empCustomerTitle;
    private String assignTo;
    private String assignToTitle;
    /**
     * Kept as raw text rather than an enum, so a key unknown to the app passes through unchanged.
     */
    private String priority;
    private String stage;
    private boolean stageAvl;
    private List<AddFormField> empCustData = new ArrayList<>();
    private List<AddFormField> data = new ArrayList<>();
    /**
     * Lists start empty, so a screen can bind them without null checks when nothing replaces them.
     */
    private List<OrderTimeline> timeline = new ArrayList<>();
    private List<OrderAuditHistory> auditHistory = new ArrayList<>();
    private List<ExpenseComment> notes = new ArrayList<>();
    private Review feedbackData;

    public String getIden() {
        return iden;
    }

    public String getTitle() {
        return title;
    }

    public String getServiceFormId() {
        return serviceFormId;
    }

    public String getServiceFormTitle() {
        return serviceFormTitle;
    }

    public String getEmpCustomerId() {
        return empCustomerId;
    }

    public String getEmpCustomerTitle() {
        return empCustomerTitle;
    }

    public String getAssignTo() {
        return assignTo;
    }

    public String getAssignToTitle() {
        return assignToTitle;
    }

    public String getPriority() {
        return priority;
    }

    public String getStage() {
        return stage;
    }

    public boolean isStageAvl() {
        return stageAvl;
    }

    public List<AddFormField> getEmpCustData() {
        return empCustData;
    }

    public List<AddFormField> getData() {
        return data;
    }

    public List<OrderTimeline> getTimeline() {
        return timeline;
    }

    public List<OrderAuditHistory> getAuditHistory() {
        return auditHistory;
    }

    public List<ExpenseComment> getNotes() {
        return notes;
    }

    public Review getFeedbackData() {
        return feedbackData;
    }

    /**
     * Review values as received; rating is a plain int and reads 0 when unset, and date stays text
     * that is never parsed here.
     */
    public static class Review {
        private int rating;
        private String message;
        private String date;
        private String reviewBy;

        public int getRating() {
            return rating;
        }

        public String getMessage() {
            return message;
        }

        public String getDate() {
            return date;
        }

        public String getReviewBy() {
            return reviewBy;
        }
    }
}
