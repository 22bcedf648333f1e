/*
 * Caches app data in one private SharedPreferences file. Gson turns LocaleResponse and
 * VehicleSpecMetaResponse objects into JSON strings under caller-chosen keys, Utils turns bitmaps
 * into strings, and two tone indexes are stored as ints. Every setter writes through the shared
 * editor and calls commit, so the value is written before the setter returns. Getters read
 * straight from the preferences and return null when a key is absent.
 */
package com.cyrobex.track.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.response.LocaleResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;

public class LocalePreferences {
    private static final String PREF_NAME = "TRACKOLAP";
    /**
     * Static, so every instance shares the preferences and editor assigned by whichever
     * constructor ran last.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static final String INDEX_PUSH_TONE = "index_push_tone";
    public static final String INDEX_ALERT_TONE = "index_alert_tone";

    private Gson gson;

    public LocalePreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
        this.editor = sharedPreferences.edit();
        this.gson = new Gson();
    }

    public LocaleResponse getLocaleData(String type, String timeStamp) {
        String getString = sharedPreferences.getString(type, null);
        if (getString != null) {
            LocaleResponse localeResponse = gson.fromJson(getString, LocaleResponse.class);
            // The stored url field serves as a stamp. A cached entry is returned only if it has
            // data and its url matches timeStamp ignoring case; for example, a stored "v2" matches
            // "V2" but not "v3", which yields null.
            if (localeResponse != null && localeResponse.getData() != null && localeResponse.getUrl().equalsIgnoreCase(timeStamp))
                return localeResponse;
            else
                return null;


        } else {
            return null;
        }
    }

    public void setLocaleData(LocaleResponse localeResponse, String locale) {
        String toJson = gson.toJson(localeResponse);
        editor.putString(locale, toJson);
        editor.commit();
    }

    public void setPushTones(int index) {
        editor.putInt(INDEX_PUSH_TONE, index);
        editor.commit();
    }

    public void setAlertTones(int index) {
        editor.putInt(INDEX_ALERT_TONE, index);
        editor.commit();
    }

    public int getAlertTones() {
        // Returns index 0 when no alert tone has been saved.
        return sharedPreferences.getInt(INDEX_ALERT_TONE, 0);
    }

    public void setBitmap(String key, Bitmap bitmap) {
        String decodedString = Utils.BitMapToString(bitmap);
        editor.putString(key, decodedString);
        editor.commit();
    }

    public Bitmap getBitmap(String key) {
        String encodeString = sharedPreferences.getString(key, null);
        Bitmap bitmap = null;
        if (encodeString != null) bitmap = Utils.StringToBitMap(encodeString);
        return bitmap;
    }

    /**
     * Returns true whenever the key holds any string, without decoding it the way getBitmap does.
     */
    public boolean containsBitmap(String key) {
        String encodeString = sharedPreferences.getString(key, null);
        return encodeString != null;
    }


    public void setVehicleSpec(VehicleSpecMetaResponse vehicleSpecMetaResponse, String key) {
        String toJson = gson.toJson(vehicleSpecMetaResponse);
        editor.putString(key, toJson);
        editor.commit();
    }

    public VehicleSpecMetaResponse getVehicleSpec(String key) {
        String getString = sharedPreferences.getString(key, null);
        if (getString != null) {
            return gson.fromJson(getString, VehicleSpecMetaResponse.class);
        } else
            return null;

    }
}
