/*
 * Mutable choice item; the empty constructor leaves id and name null for the setters to fill, and
 * selected starts false.
 */
package com.cyrobex.track.model;

/**
 * A customer or employee offered for a task or ticket.
 */
public class OrderFormOp {
    private String id;
    private String name;
    private boolean selected;

    public OrderFormOp() {
    }

    /**
     * Takes name before id, the reverse of the field order, so swapped arguments still compile.
     */
    public OrderFormOp(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
