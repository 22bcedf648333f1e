/*
 * On an instance-ID token refresh, fetches a new GCM token and hands it to the SDK's
 * enableUninstallTracking. Any exception, including getToken's I/O failures, is swallowed, so that
 * refresh then registers no token.
 */
package com.cyrobex.track;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.mobcox.sdk.MobcoxSDK;

public class PushNotificationTokenRefresher extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            MobcoxSDK.getInstance(getApplicationContext()).enableUninstallTracking(token);
        } catch (Exception ex) {

        }

    }
}
