/*
 * Converts pixels to dips by dividing by density and rounding: 300 px at density 2.0 gives 150.
 */
package com.renriria.sdk;

import android.util.DisplayMetrics;

class FMSDKUtils {

    static int convertToDips(int pixels, DisplayMetrics dm) {
        return Math.round(pixels / dm.density);
    }
}
