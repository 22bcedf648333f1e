/*
 * Receives the asset group list after a pick, with selection marked on its entries.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.List;

public interface OnGroupSelect {
    void selectGroup(List<AssetGroupResponse> assetGroupResponses);
}
