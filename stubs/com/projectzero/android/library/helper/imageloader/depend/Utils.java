/*
 * Stand-in for imageloader.depend.Utils of the outside utility library
 * com.projectzero.android.library (not served by any registry): where the image loader caches.
 */
package com.projectzero.android.library.helper.imageloader.depend;

import android.content.Context;

import java.io.File;

public class Utils {

    /** The app's external cache directory, or its internal one when there is no external storage. */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
