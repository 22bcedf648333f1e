/*
 * Turns a uri into a file path: file uris return their own path, and content uris are queried for
 * the media DATA column. A null uri, any other scheme, a null cursor or an empty result yields
 * null.
 */
package com.cyrobex.track.aws;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a file or media content uri to the path of its file on the device.
 */
public class FileManager {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read, so a uri matching several rows returns the first
                    // one's path.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // The finally block closes the cursor even when getColumnIndexOrThrow throws
                    // because the column is missing.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
