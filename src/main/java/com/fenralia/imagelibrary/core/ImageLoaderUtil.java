package com.fenralia.imagelibrary.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the placeholder at once, then the image: an http(s) url is downloaded through okhttp,
 * anything else is read as a local file. A view given another url before the image is ready keeps
 * the newer one.
 */
public class ImageLoaderUtil {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    public static void loadImage(final ImageView imageView, final String url, int placeholderRes) {
        imageView.setTag(url);
        imageView.setImageResource(placeholderRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    return;
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http")) {
            // a photo is read at about 512 px, not at its full size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 512);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(url, options);
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
