/*
 * Stand-in for ImageHelper of the outside utility library com.projectzero.android.library (not
 * served by any registry): decoding image files at a reduced size.
 */
package com.projectzero.android.library.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageHelper {

    private static ImageHelper instance;

    public static synchronized ImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageHelper();
        }
        return instance;
    }

    /**
     * Decodes the file sampled down by the largest power of two that keeps it at least
     * reqWidth x reqHeight; null when the file is no image.
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
