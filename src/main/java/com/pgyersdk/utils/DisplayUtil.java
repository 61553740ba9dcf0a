package com.pgyersdk.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * @return dp in pixels of the context's display, rounded
     */
    public static int dpToPx(Context context, float dp) {
        // At density 2.0, 1.3 dp is 2.6 px, which rounds to 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
