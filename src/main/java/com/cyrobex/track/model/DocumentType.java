package com.cyrobex.track.model;

/**
 * A document kind offered in the add-document form: name is its label, value the kind, whose
 * name is what is sent.
 */
public class DocumentType {
    private String name;
    private Value value;

    public String getName() {
        return name;
    }

    public Value getValue() {
        return value;
    }

    public enum Value {
        /**
         * The form's first row, "pick a type": refused on save.
         */
        NONE,
        REGISTRATION_CERTIFICATE,
        POLLUTION,
        INSURANCE,
        DRIVING_LICENSE,
        PAN,
        AADHAR
    }
}
