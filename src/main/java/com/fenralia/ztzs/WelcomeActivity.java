/*
 * Splash screen that waits one second, then creates a WebViewContainer, asks for storage,
 * location, phone and phone-state permissions, and listens for upgrade broadcasts. The app is
 * entered only when the upgrade receiver reports success through UpgradeListener. enterApp then
 * finishes the splash and opens login or main depending on whether a user token is stored. The
 * receiver registered in the delayed task is unregistered in onDestroy.
 */
package com.fenralia.ztzs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.mapshine.upgrade.UpgradeApkInstallReceiver;
import com.fenralia.common.BaseActivity;
import com.fenralia.common.common.ActivityStack;
import com.fenralia.haofang.statsdk.sp.SharedPreferencesHelper;
import com.fenralia.ztzs.webview.WebViewContainer;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private static boolean firstLaunch = true;

    /**
     * Request code for the permission request itself.
     */
    private final int permissionRequestCode = 100;

    /**
     * Request code for the system settings screen. Its result makes onActivityResult ask for the
     * permissions again.
     */
    private final int settingsRequestCode = 200;

    private View welcomeView;

    private UpgradeApkInstallReceiver upgradeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        welcomeView = findViewById(R.id.v_welcome);

        // The delay is posted on the welcome view, so it runs on the main thread after about 1000
        // ms.
        welcomeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left within the delay: the screen is gone, so nothing is started or registered.
                if (isDestroyed()) {
                    return;
                }
                // Only constructed with this activity; the instance is not kept here.
                new WebViewContainer(WelcomeActivity.this);
                requestPermissions();
                // Registered only when the delayed task runs, so upgradeReceiver can still be null
                // in onDestroy.
                registerUpgradeReceiver();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen that is destroyed before the delay ran and never
        // registered the receiver.
        if (upgradeReceiver != null) {
            unregisterReceiver(upgradeReceiver);
        }
    }

    /**
     * 注册升级安装广播接收器
     */
    private void registerUpgradeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.com.fenralia.upgrade.ApkInstallAction");
        filter.addAction("action.com.fenralia.upgrade.progress_Action");
        filter.addAction("action.com.fenralia.upgrade.ApkDownLaod_error_Action");
        // Its success callback is the only path to enterApp shown here.
        upgradeReceiver = new UpgradeApkInstallReceiver(this, new UpgradeListener());
        registerReceiver(upgradeReceiver, filter);
    }


    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Both rationale buttons call resume, so the request goes on whichever button the user
        // presses.
        AndPermission.with(this).requestCode(permissionRequestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 自定义对话框。
                AlertDialog.newBuilder(WelcomeActivity.this).setTitle("权限申请")
                        .setMessage("您拒绝了我们必要的一些权限，将无法启动APP。").setPositiveButton("授权启动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户同意继续走下去。
                        rationale.resume();
                    }
                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户拒绝时流程同样继续。
                        rationale.resume();
                    }
                }).show();
            }
        }).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // The settings dialog is shown only for permissions denied for good. Ordinary
                // denials end the flow with no further prompt.
                if (AndPermission.hasAlwaysDeniedPermission(WelcomeActivity.this, deniedPermissions)) {
                    // 弹框
                    AndPermission.defaultSettingDialog(WelcomeActivity.this, settingsRequestCode).setTitle("权限申请失败")
                            .setMessage("您拒绝了我们必要的一些权限，请在设置中授权！")
                            .setPositiveButton("好，去设置").show();
                }
            }
        }).start();
    }

    /**
     * 进入应用
     */
    private void enterApp() {
        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(this);
        // An empty default means a missing key is treated the same as being logged out.
        String userToken = preferencesHelper.getString("user_token", "");

        // The launch intent is reused, so its extras pass on. An empty token leads to login, and
        // any stored token leads to main. The splash finishes itself: on a first start the
        // permission screen may be the newest one when the upgrade check answers.
        ActivityStack.getInstance().finishActivity(this);

        if (TextUtils.isEmpty(userToken)) {
            startActivity(getIntent().setClass(this, LoginActivity.class));
        } else {
            startActivity(getIntent().setClass(this, MainActivity.class));
        }
        // Zero for both animations switches off the transition between the splash and the next
        // screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request is repeated whatever result the settings screen returns.
        if (requestCode == settingsRequestCode) {
            // 从设置页返回后重新请求权限
            requestPermissions();
        }
    }

    /**
     * Only success leads anywhere: onFail is empty, so a failed upgrade leaves the user on the
     * splash.
     */
    private class UpgradeListener implements UpgradeApkInstallReceiver.OnUpgradeCallback {

        @Override
        public void onSuccess() {
            onUpgradeSuccess();
        }

        @Override
        public void onFail() {
        }

    }

    private void onUpgradeSuccess() {
        enterApp();
    }
}
