/*
 * Carries a tag definition (name, type, entity, allowed data values, and mandatory and disabled
 * flags) through setters only. The data list is not created here and stays null until setData is
 * called.
 */
package com.cyrobex.track.request;

import java.util.List;

public class TagRequest {
    private String name;
    private String type;
    private String entity;
    private List<String> data;
    private boolean disable;
    private boolean mandatory;


    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
