/*
 * Builds the body for saving a product through setters; every field that is never set stays null.
 */
package com.cyrobex.track.request;

import java.util.List;
import java.util.Map;

/**
 * Price and stock go as the text the user typed.
 */
public class ProductRequest {
    private String title;
    private String sku;
    /**
     * Kept as text, so "12.50" stays "12.50" and no parse error can happen here.
     */
    private String salePrice;
    private String openingStock;
    private String description;
    /**
     * images and tags are stored by reference, not copied, so later edits to them change this
     * request.
     */
    private List<String> images;
    private Map<String, String> tags;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setOpeningStock(String openingStock) {
        this.openingStock = openingStock;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
