// Stand-in for the Mobcox SDK (an analytics and engagement service that can't be had). It keeps
// what the app tells it (screen, session, mapped user, uninstall-tracking token, logged too) and
// delivers its in-app messages: a push payload handed to ignoreNotification that carries the
// SDK's "mx-ext" action is broadcast to the InAppPushReceiver activity registered by
// onStart(Activity), or kept until one registers. Other payloads are not the SDK's and are dropped.
package com.mobcox.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobcoxSDK {

    /** Font of the SDK's own views. */
    public static Typeface typeface;

    private static final String ACTION_IN_APP_PUSH = "com.mobcox.sdk.IN_APP_PUSH";
    private static final String ACTION_KEY = "mx-ext";
    private static final String TAG = "MobcoxSDK";

    private static MobcoxSDK instance;

    private final Context context;
    private String screen;
    private boolean sessionActive;
    private Map<String, String> user;
    private String uninstallToken;
    private Activity receiverActivity;
    private BroadcastReceiver inAppReceiver;
    private Bundle pendingMessage;

    private MobcoxSDK(Context context) {
        this.context = context;
    }

    public static synchronized MobcoxSDK getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new MobcoxSDK(app);
        }
        return instance;
    }

    public void screen(String name) {
        screen = name;
        Log.d(TAG, "screen " + name);
    }

    public void onStart() {
        sessionActive = true;
        Log.d(TAG, "session start");
    }

    public void onStop() {
        sessionActive = false;
        Log.d(TAG, "session stop");
    }

    public void onStart(Activity activity) {
        onStart();
        if (!(activity instanceof InAppPushReceiver)) {
            return;
        }
        unregister();
        final InAppPushReceiver receiver = (InAppPushReceiver) activity;
        inAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Map<String, Object> message = new HashMap<>();
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        message.put(key, extras.get(key));
                    }
                }
                receiver.onMessageReceive(message);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_IN_APP_PUSH);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(inAppReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(inAppReceiver, filter);
        }
        receiverActivity = activity;
        if (pendingMessage != null) {
            Bundle message = pendingMessage;
            pendingMessage = null;
            send(message);
        }
    }

    public void onStop(Activity activity) {
        onStop();
        if (activity == receiverActivity) {
            unregister();
        }
    }

    public void mapUser(Map<String, String> user) {
        this.user = new HashMap<>(user);
        Log.d(TAG, "user " + this.user);
    }

    public void unMapUser() {
        user = null;
        Log.d(TAG, "user unmapped");
    }

    public void enableUninstallTracking(String token) {
        uninstallToken = token;
        Log.d(TAG, "uninstall tracking token " + token);
    }

    public void ignoreNotification(Bundle data) {
        if (data == null || data.getString(ACTION_KEY) == null) {
            Log.d(TAG, "not an SDK message, dropped");
            return;
        }
        if (inAppReceiver == null) {
            pendingMessage = new Bundle(data);
        } else {
            send(data);
        }
    }

    private void send(Bundle message) {
        context.sendBroadcast(new Intent(ACTION_IN_APP_PUSH).setPackage(context.getPackageName()).putExtras(message));
    }

    private void unregister() {
        if (inAppReceiver != null) {
            receiverActivity.unregisterReceiver(inAppReceiver);
            inAppReceiver = null;
            receiverActivity = null;
        }
    }
}
