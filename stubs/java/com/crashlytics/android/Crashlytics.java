// Stand-in for the Crashlytics crash-reporting kit: records nothing remote.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Crash-reporting kit with no behaviour. */
public class Crashlytics extends Kit {
}
