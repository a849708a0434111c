/*
 * Checks the last known fix of every enabled provider and passes the one with the largest getTime
 * to notifier.locationUpdates. If none is known, it calls locationFailed instead. The work is
 * synchronous and requests no new fix, so the location handed on can be old.
 */
package com.jalvefen.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Asks the device's LocationManager for its newest last known location and hands it to a
 * NetworkNotifier.
 */
public class LocationFinder {
    private static final String TAG = "LocationFinder";

    public static void lastKnownLocation(Context context, NetworkNotifier notifier) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // A SecurityException from a missing location permission stops the loop early; a fix
            // already found before it is still delivered.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // For example, a gps fix at 10:00 and a network fix at 10:05 give the network one.
                // On equal times the provider listed first stays, because the comparison is
                // strict.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Utility.printLog(TAG, "location permission missing: " + e);
        }
        if (best != null) {
            notifier.locationUpdates(best);
        } else {
            notifier.locationFailed("Your location is not known");
        }
    }
}
