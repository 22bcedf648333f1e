package com.cyrobex.track.model;

/**
 * An employee who can manage others, offered as a parent in the employee form.
 */
public class EmpManager {
    private String id;
    private String title;
    private String number;
    private String thumb;
    private String role;

    public EmpManager(String id, String title, String number, String thumb, String role) {
        this.id = id;
        this.title = title;
        this.number = number;
        this.thumb = thumb;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
