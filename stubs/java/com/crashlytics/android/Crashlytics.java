// Stand-in for Crashlytics (crash reporting service, can't be had): the kit whose core logs
// non-fatal exceptions locally.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public final CrashlyticsCore core = new CrashlyticsCore();

    /** The kit started with Fabric.with, or a fresh one when Fabric has none. */
    public static Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit != null ? kit : new Crashlytics();
    }
}
