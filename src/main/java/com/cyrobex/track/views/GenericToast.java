/*
 * getInstance lazily builds the one shared instance and refreshes its context on each call. show
 * relies on that context, so callers go through getInstance first.
 */
package com.cyrobex.track.views;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class GenericToast {

    private static GenericToast instance;
    private Context context;
    private Toast toast;

    public static GenericToast getInstance(Context context) {
        if (instance == null) {
            instance = new GenericToast();
        }
        // Storing the application context rather than the caller's keeps the static instance from
        // holding an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.show();
    }
}
