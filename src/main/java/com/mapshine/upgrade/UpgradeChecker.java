/*
 * Runs one upgrade check on a background thread: fetches the latest version's JSON and compares
 * its versionCode with the installed one. It either reports at once, or downloads the APK into the
 * app's external files directory and hands it to the installer through a FileProvider URI. Every
 * result is posted to the main thread as a broadcast for UpgradeApkInstallReceiver. Any exception
 * on the way, from the network, parsing or file writing, becomes the error broadcast with its text
 * in the "error" extra.
 */
package com.mapshine.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenralia.common.common.AppUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for the latest version. The same or an older version ends in the install
 * action; a newer one is downloaded (progress actions), its installer is started and the install
 * action follows. Any failure ends in the error action.
 */
final class UpgradeChecker {

    static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Authority given to FileProvider.getUriForFile; it must match a provider declared in the
     * manifest, or getUriForFile throws.
     */
    static final String FILE_PROVIDER = "com.mapshine.manpanxiang.common.utils.GenericFileProvider";

    private UpgradeChecker() {
    }

    static void start(final Context context) {
        final String server = AppUrls.getServerUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check(context, server);
                } catch (Exception e) {
                    broadcast(context, new Intent(UpgradeApkInstallReceiver.ACTION_ERROR).putExtra("error", e.toString()), null);
                }
            }
        }, "upgrade-check").start();
    }

    private static void check(Context context, String server) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "upgrade/latest").openConnection();
        // The body must be JSON with a "data" object. If that object is missing, latest is null
        // and its first use throws, which start turns into the error broadcast.
        JSONObject latest = JSON.parseObject(new String(readAll(connection.getInputStream()), "UTF-8")).getJSONObject("data");
        int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        // Equal counts as up to date: versionCode 12 against an installed 12 sends the install
        // action with no "installer" extra.
        if (latest.getIntValue("versionCode") <= current) {
            broadcast(context, new Intent(UpgradeApkInstallReceiver.ACTION_INSTALL), null);
            return;
        }
        // The file is named after versionName, so downloading the same version again overwrites
        // the same file.
        File apk = new File(context.getExternalFilesDir(null), "ztzs-" + latest.getString("versionName") + ".apk");
        download(context, server + latest.getString("apkUrl"), apk);
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
        Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        broadcast(context, new Intent(UpgradeApkInstallReceiver.ACTION_INSTALL).putExtra("installer", installer), installer);
    }

    private static void download(Context context, String url, File apk) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getContentLength gives -1 when the length is unknown, and then every progress broadcast
        // is skipped.
        long length = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int percent = -1;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                // Broadcasts only when the whole percent changes. With length 20000 and full
                // 8192-byte reads, done goes 8192, 16384, 20000, giving 40, 81 and 100; a percent
                // that a short read leaves unchanged is not sent again.
                if (length > 0 && done * 100 / length != percent) {
                    percent = (int) (done * 100 / length);
                    broadcast(context, new Intent(UpgradeApkInstallReceiver.ACTION_PROGRESS).putExtra("progress", percent), null);
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Sends on the main thread, after starting the installer when there is one.
     */
    private static void broadcast(final Context context, final Intent intent, final Intent installer) {
        // Posting to the main looper runs every send on the main thread. When start was called on
        // the main thread, no broadcast can arrive before that call's message has finished, which
        // gives the caller time to register its receiver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installer != null) {
                    context.startActivity(installer);
                }
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Collects the whole stream in memory and then closes it; it is used for the small version
     * JSON.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
