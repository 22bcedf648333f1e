package com.cyrobex.track.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.commons.DownloadCallBack;
import com.cyrobex.track.manager.LocalePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches images in the preferences under their url, so later screens can show them without a
 * download (the login screen reads the logo this way).
 */
public class ImageHelper {
    private LocalePreferences localePreferences;
    private DownloadCallBack downloadCallBack;

    public ImageHelper getInstance(Context context, DownloadCallBack downloadCallBack) {
        this.localePreferences = new LocalePreferences(context);
        this.downloadCallBack = downloadCallBack;
        return this;
    }

    /**
     * Downloads, one after another, each image that isn't cached yet. onSuccess follows once all
     * are stored; the first failed download ends the run with onFailed.
     */
    public void downloadImages(final List<String> urls) {
        for (final String url : urls) {
            if (url != null && !localePreferences.containsBitmap(url)) {
                new BitMapAsyncTask(new OnBitMapData() {
                    @Override
                    public void getImageBitMap(Bitmap bitMap) {
                        if (bitMap == null) {
                            downloadCallBack.onFailed();
                            return;
                        }
                        localePreferences.setBitmap(url, bitMap);
                        List<String> rest = new ArrayList<>(urls);
                        rest.remove(url);
                        downloadImages(rest);
                    }
                }).execute(url);
                return;
            }
        }
        downloadCallBack.onSuccess();
    }
}
