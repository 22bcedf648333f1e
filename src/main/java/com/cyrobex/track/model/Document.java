package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored document. type is the DocumentType value, docType its label; expireDate is the text
 * shown and expireDateL the same date in epoch milliseconds; asset is the vehicle it belongs to,
 * if any.
 */
public class Document {
    private String id;
    private String title;
    private String type;
    private String docType;
    private String docImage;
    private String expireDate;
    private Long expireDateL;
    private List<UploadImageResponse> thumb = new ArrayList<>();
    private Vehicle asset;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDocType() {
        return docType;
    }

    public String getDocImage() {
        return docImage;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public Long getExpireDateL() {
        return expireDateL;
    }

    public List<UploadImageResponse> getThumb() {
        return thumb;
    }

    public Vehicle getAsset() {
        return asset;
    }

    public static class Vehicle {
        private String id;
        private String name;
        private String type;
        private String color;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getColor() {
            return color;
        }
    }
}
