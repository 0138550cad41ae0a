/*
 * Stand-in for DevUtil of the outside utility library com.projectzero.android.library (not served
 * by any registry): logging and API-level checks, handed on to android.util.Log and Build.
 */
package com.projectzero.android.library.util;

import android.os.Build;
import android.util.Log;

public class DevUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Android 4.2 (API 17) or later. */
    public static boolean hasJellyBean4_2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
