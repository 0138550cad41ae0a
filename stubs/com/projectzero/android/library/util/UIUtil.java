/*
 * Stand-in for the projectzero utility library (com.projectzero.android.library), which no registry
 * serves: screen unit helpers.
 */
package com.projectzero.android.library.util;

import android.content.Context;

public class UIUtil {

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
