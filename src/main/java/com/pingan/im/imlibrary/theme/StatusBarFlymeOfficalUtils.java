package com.pingan.im.imlibrary.theme;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Flyme's own switch for dark status bar icons (fields Meizu adds to WindowManager.LayoutParams).
 */
public class StatusBarFlymeOfficalUtils {

    /** Returns false where the window has no Flyme flags (any other ROM). */
    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? flags | bit : flags & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return false;
        }
    }
}
