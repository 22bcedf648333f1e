// Stand-in for Crashlytics' CrashlyticsCore: writes non-fatal exceptions to the device log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    public void logException(Throwable throwable) {
        Log.w("CrashlyticsCore", "non-fatal exception", throwable);
    }
}
