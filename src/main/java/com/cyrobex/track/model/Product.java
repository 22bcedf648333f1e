/*
 * Read-only product record with an id, title, status, opening stock, sale price and two creation
 * fields: created (a Long) and create (a String).
 */
package com.cyrobex.track.model;

public class Product {
    private String id;
    private String title;
    /**
     * These boxed numbers may be null, and unboxing a null throws.
     */
    private Integer openingStock;
    private Long salePrice;
    private Long created;
    private String status;
    private String create;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getOpeningStock() {
        return openingStock;
    }

    public Long getSalePrice() {
        return salePrice;
    }

    public Long getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate() {
        return create;
    }
}
