/*
 * Caller side of a request: gets the response or error with its request id, plus timeout,
 * network-close and logout events.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.GenericResponse;

public interface APICallBack {
    void onResponse(GenericResponse response, APIError error, int reqId);

    void onNetworkErrorClose();

    void onRequestTimeOut();

    void onLogOut(int reqId);

    boolean isAvailable();

    Object getEntity(int reqId);

    void process(int reqId);
}
