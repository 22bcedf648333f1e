package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle type with the manufacturers (and their models) offered for it.
 */
public class VehicleSpecMeta {
    private String type;
    private List<Manufacturer> manufacturerList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public List<Manufacturer> getManufacturerList() {
        return manufacturerList;
    }
}
