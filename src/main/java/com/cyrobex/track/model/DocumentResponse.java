/*
 * Response holding the document list, which is empty by default, plus an hm flag; the other
 * response fields come from GenericResponse.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class DocumentResponse extends GenericResponse {
    private List<Document> data = new ArrayList<>();
    private boolean hm;

    public List<Document> getData() {
        return data;
    }

    public boolean isHm() {
        return hm;
    }
}
