/*
 * Converts dp to pixels, rounding to the nearest pixel; for example, 10 dp at density 2.75 gives
 * 27.5 + 0.5, which is 28. One method uses the system resources, the other a context's resources.
 */
package com.bridavia.photorepair.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
