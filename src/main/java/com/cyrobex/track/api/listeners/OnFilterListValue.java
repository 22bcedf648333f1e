/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.cyrobex.track.api.listeners;

public interface OnFilterListValue {
}
