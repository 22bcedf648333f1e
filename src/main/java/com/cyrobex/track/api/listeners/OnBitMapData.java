/*
 * Hands a decoded bitmap back to whoever asked for it.
 */
package com.cyrobex.track.api.listeners;

import android.graphics.Bitmap;

public interface OnBitMapData {
    void getImageBitMap(Bitmap bitMap);
}
