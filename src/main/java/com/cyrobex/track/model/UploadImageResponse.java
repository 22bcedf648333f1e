/*
 * An uploaded image's id and URL; Document keeps a list of these as its thumb.
 */
package com.cyrobex.track.model;

public class UploadImageResponse {
    private String imageId;
    private String imageUrl;

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
