/*
 * Receives GCM push messages and turns a complete parking-alarm payload into a launch of
 * ParkingAlertActivity when the payload's customer id matches an account of the user saved in
 * preferences. A null bundle, or one missing any of the ten required keys, is passed to the SDK's
 * ignoreNotification instead. A complete payload with no matching account, or with no stored user
 * or accounts, is dropped without any call.
 */
package com.cyrobex.track;

import android.content.Intent;
import android.os.Bundle;

import com.cyrobex.track.model.User;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.gcm.GcmListenerService;
import com.mobcox.sdk.MobcoxSDK;

public class PushNotificationService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // ParkingAlertActivity reads each of these keys without null checks, so only bundles
        // carrying all ten are forwarded to it.
        if (data != null && data.getString(ParkingAlertActivity.TRACK_ALARM) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_TITLE) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_MESSAGE) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_DEVICE_ID) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_TEXT_COLOR) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_BUTTON_COLOR) != null && data.getString(ParkingAlertActivity.TRACK_ALARM_BUTTON_BCK_COLOR)!=null&&data.getString("trk-cust-id") != null&&data.getString(ParkingAlertActivity.TRACK_ALARM_BUTTON_OK_TEXT)!=null&&data.getString(ParkingAlertActivity.TRACK_ALARM_BUTTON_CANCEL_TEXT)!=null) {


            User user = Utils.readUserFromPref(getBaseContext());

            if (user != null && user.getAccounts() != null && !user.getAccounts().isEmpty()) {

                boolean found = false;

                // The first account whose customer id equals "trk-cust-id" ends the search.
                for (Account account : user.getAccounts()) {
                    if (account.getCustomerId().equals(data.getString("trk-cust-id"))) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    Intent intent = new Intent();
                    // The whole push bundle is copied, so the activity finds every value under the
                    // same keys it was sent with.
                    intent.putExtras(data);
                    intent.setClassName(getPackageName(), "com.cyrobex.track.ParkingAlertActivity");
                    // NEW_TASK is needed because the activity is started from a service rather
                    // than from another activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } else {
            MobcoxSDK.getInstance(getApplicationContext()).ignoreNotification(data);
        }
    }
}
