/*
 * Wraps a list of AssetGroupResponse items in the common envelope; getData returns the held list
 * itself.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupListResponse extends GenericResponse {
    private List<AssetGroupResponse> data = new ArrayList<>();

    public List<AssetGroupResponse> getData() {
        return data;
    }
}
