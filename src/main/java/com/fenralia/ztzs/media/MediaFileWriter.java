/*
 * Decodes a base64 string with the DEFAULT flags and writes the bytes to the given path, first
 * creating any missing parent folders. It then sends a media scanner broadcast for that file. It
 * returns false if opening, decoding or writing throws, and true otherwise.
 */
package com.fenralia.ztzs.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将base64数据解码写入文件，并通知媒体库扫描
 */

public class MediaFileWriter {

    /**
     * 写入base64字符串
     */
    public static boolean saveBase64Image(Context context, String fileUrl, String base64code) {
        File file = new File(fileUrl);
        File parent = file.getParentFile();
        parent.mkdirs();
        FileOutputStream fos = null;
        // A null string writes nothing, but the scan broadcast is still sent and the method still
        // returns true.
        if (base64code != null) {
            try {
                fos = new FileOutputStream(new File(fileUrl));
                byte[] buffer = Base64.decode(base64code, Base64.DEFAULT);
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // This point is reached only after a successful write or a null string, because a failed
        // write has already returned false.
        Uri uri = Uri.fromFile(file);
        // notify system gallery
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
        return true;
    }

}
