// Stand-in for Crashlytics' Answers (analytics kit, can't be had): the app only starts it.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
