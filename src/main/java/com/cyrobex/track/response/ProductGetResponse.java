/*
 * Returns a product's id, title, description, sale price, opening stock, status, status options,
 * creation data, SKU, tags and images, all through getters. The four lists start empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;

import java.util.ArrayList;
import java.util.List;

public class ProductGetResponse extends GenericResponse {
    private String id;
    private String title;
    private String description;
    /**
     * Boxed Long and Integer, so both can read null when unfilled; unboxing such a null into long
     * or int throws NullPointerException.
     */
    private Long salePrice;
    private Integer openingStock;
    private String status;
    private List<KeyValue> itemStatus= new ArrayList<>();

    public Long getCreated() {
        return created;
    }

    /**
     * Two separate creation fields exist, a Long here and a String create below; nothing in this
     * class ties one to the other.
     */
    private Long created;

    public String getStatus() {
        return status;
    }

    public String getCreate() {
        return create;
    }

    private String create;
    private String sku;
    private List<TagList> tags= new ArrayList<>();

    public String getSku() {
        return sku;
    }

    public List<TagList> getTags() {
        return tags;
    }

    public List<String> getImages() {
        return images;
    }

    private List<String> images= new ArrayList<>();


    public List<KeyValue> getItemStatus() {
        return itemStatus;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getSalePrice() {
        return salePrice;
    }

    public Integer getOpeningStock() {
        return openingStock;
    }
}
