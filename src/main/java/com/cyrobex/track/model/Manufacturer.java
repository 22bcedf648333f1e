/*
 * A manufacturer name with its model names; models starts as an empty list.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Manufacturer {
    private String name;
    private List<String> models = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<String> getModels() {
        return models;
    }
}
