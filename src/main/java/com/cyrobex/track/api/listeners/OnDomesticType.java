/*
 * Hands a list of key-value types back to the caller.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.KeyValue;

import java.util.List;

public interface OnDomesticType {
    void getType(List<KeyValue> types);
}
