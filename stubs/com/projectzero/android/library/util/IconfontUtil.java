/*
 * Stand-in for the projectzero utility library's IconfontUtil (no registry serves that library).
 * The icon font itself is not bundled: the glyph text comes from the R.string.ic_* placeholders
 * the callers set, so this applies the icon's colour.
 */
package com.projectzero.android.library.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class IconfontUtil {

    public static void setIcon(Context context, TextView view, String color, int iconCode) {
        view.setTextColor(Color.parseColor(color));
    }
}
