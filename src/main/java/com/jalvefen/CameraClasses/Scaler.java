package com.jalvefen.CameraClasses;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Factors from a 480x800 reference screen to the real display: {width / 480, height / 800}.
 */
public class Scaler {

    public static double[] getScalingFactor(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // E.g. a 1080x1920 display gives {2.25, 2.4}.
        return new double[]{metrics.widthPixels / 480.0, metrics.heightPixels / 800.0};
    }
}
