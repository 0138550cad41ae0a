/*
 * Stand-in for BitmapUtils of the outside utility library com.projectzero.android.library (not
 * served by any registry): bitmap facts read from image files.
 */
package com.projectzero.android.library.util;

import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    /** The rotation (0, 90, 180 or 270) the photo's EXIF orientation asks for; 0 when unknown. */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
