package com.pingan.im.imlibrary.theme;

import android.os.Build;

/**
 * Which way this ROM lets an app switch to dark status bar icons.
 */
public class RomUtils {

    public static final int AVAILABLE_ROM_TYPE_NONE = 0;
    public static final int AVAILABLE_ROM_TYPE_FLYME = 2;
    public static final int AVAILABLE_ROM_TYPE_ANDROID_NATIVE = 3;

    /** FLYME on Meizu's Flyme, ANDROID_NATIVE from Android 6.0 on, else NONE. */
    public static int getLightStatausBarAvailableRomType() {
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return AVAILABLE_ROM_TYPE_FLYME;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AVAILABLE_ROM_TYPE_ANDROID_NATIVE;
        }
        return AVAILABLE_ROM_TYPE_NONE;
    }
}
