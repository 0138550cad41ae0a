package com.mapshine.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the upgrade check's broadcasts: the install action (no newer version, or the newer APK
 * is downloaded and its installer started) calls onSuccess, the error action calls onFail;
 * progress actions only report the download.
 */
public class UpgradeApkInstallReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL = "action.com.fenralia.upgrade.ApkInstallAction";
    public static final String ACTION_PROGRESS = "action.com.fenralia.upgrade.progress_Action";
    public static final String ACTION_ERROR = "action.com.fenralia.upgrade.ApkDownLaod_error_Action";

    public interface OnUpgradeCallback {
        void onSuccess();

        void onFail();
    }

    private final OnUpgradeCallback callback;

    /**
     * Starts the upgrade check. Its broadcasts are sent from the main thread after the current
     * message, so they reach this receiver once the caller has registered it.
     */
    public UpgradeApkInstallReceiver(Context context, OnUpgradeCallback callback) {
        this.callback = callback;
        UpgradeChecker.start(context.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_INSTALL.equals(intent.getAction())) {
            callback.onSuccess();
        } else if (ACTION_ERROR.equals(intent.getAction())) {
            callback.onFail();
        }
    }
}
