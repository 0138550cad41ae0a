/*
 * Stand-in for the DeviceInfo class of the outside utility library com.projectzero.android.library
 * (not served by any registry): the app's and the device's facts, filled by init from the package
 * and android.os.Build.
 */
package com.projectzero.android.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceInfo {
    public static String AppName;
    public static String AppLabelName;
    public static String AppCHANNEL;
    public static String AppType;
    public static String VersionName;
    public static String OSVersion;
    public static String OSModel;
    public static String DeviceID;
    public static String UniqueId;
    public static String MAC;

    /** Fills every field; the Application calls it before anything reads them. */
    public static void init(Context context) {
        AppName = context.getPackageName();
        ApplicationInfo app = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        AppLabelName = String.valueOf(pm.getApplicationLabel(app));
        try {
            PackageInfo info = pm.getPackageInfo(AppName, 0);
            VersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VersionName = "";
        }
        AppCHANNEL = app.metaData == null ? "default" : app.metaData.getString("APP_CHANNEL", "default");
        AppType = "android";
        OSVersion = Build.VERSION.RELEASE;
        OSModel = Build.MODEL;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceID = androidId == null ? UUID.nameUUIDFromBytes((AppName + Build.FINGERPRINT).getBytes()).toString() : androidId;
        UniqueId = UUID.nameUUIDFromBytes((DeviceID + Build.SERIAL).getBytes()).toString();
        MAC = macAddress();
    }

    private static String macAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception e) {
            // no interface readable
        }
        return "02:00:00:00:00:00";
    }
}
