package com.pgyersdk.device;

import android.content.Context;

public class DensityInfo {

    /**
     * @return the name of the density bucket of the context's display: "ldpi" to "xxxhdpi"
     */
    public static String getDensityName(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each bucket includes its upper bound: 160 dpi is mdpi and 161 is hdpi. Anything above
        // 480 is xxxhdpi.
        if (dpi <= 120) {
            return "ldpi";
        } else if (dpi <= 160) {
            return "mdpi";
        } else if (dpi <= 240) {
            return "hdpi";
        } else if (dpi <= 320) {
            return "xhdpi";
        } else if (dpi <= 480) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
