/*
 * Reports whether a download finished or failed, passing back no data.
 */
package com.cyrobex.track.commons;

public interface DownloadCallBack {
    void onSuccess();

    void onFailed();
}
