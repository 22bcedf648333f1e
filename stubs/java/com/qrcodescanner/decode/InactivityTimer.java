// Stand-in for the QR scanner module's InactivityTimer: notes when the scanner last read a code.
package com.qrcodescanner.decode;

import android.app.Activity;
import android.os.SystemClock;

public class InactivityTimer {

    private long lastActivity;

    public InactivityTimer(Activity activity) {
        onActivity();
    }

    public void onActivity() {
        lastActivity = SystemClock.uptimeMillis();
    }

    public void shutdown() {
        lastActivity = 0;
    }
}
