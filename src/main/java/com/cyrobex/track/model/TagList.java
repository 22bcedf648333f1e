/*
 * Represents one tag entry: its name, id, value, type, owning entity and flags for mandatory,
 * selected and disabled. The constructor fills only name and id, and selected is the one field
 * with a setter, so the others read null or false unless filled by means outside these methods.
 */
package com.cyrobex.track.model;

import java.util.List;

public class TagList {
    public String getEntityK() {
        return entityK;
    }

    private String name;
    private String value;
    private String id;
    private String type;
    private String entity;
    private boolean mandatory;
    private boolean selected;
    private boolean disable;
    private String entityK;
    /**
     * No list is created here, so getData returns null rather than an empty list when data was
     * never filled; callers iterating it must check first.
     */
    public List<String> getData() {
        return data;
    }
    private List<String> data;

    public TagList(String name,String id){
        this.name=name;
        this.id=id;
    }


    public String getEntity() {
        return entity;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean sel) {
        this.selected = sel;
    }

    public String getId() {
        return id;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
