// Stand-in for the Mobcox SDK's InAppPushReceiver: an activity that takes in-app messages while
// it is started (see MobcoxSDK.onStart(Activity)).
package com.mobcox.sdk;

import java.util.Map;

public interface InAppPushReceiver {

    void onMessageReceive(Map messageData);
}
