package com.cyrobex.track.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyrobex.track.api.listeners.OnBitMapData;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given url off the main thread and hands the bitmap to the listener,
 * or null when it can't be loaded.
 */
public class BitMapAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private OnBitMapData onBitMapData;

    public BitMapAsyncTask(OnBitMapData onBitMapData) {
        this.onBitMapData = onBitMapData;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream inputStream = new URL(urls[0]).openStream();
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitMapData.getImageBitMap(bitmap);
    }
}
