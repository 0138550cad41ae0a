package com.fenralia.common.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenralia.common.BaseActivity;
import com.fenralia.common.user.UserPrefs;
import com.projectzero.android.library.DeviceInfo;

/**
 * token失效接收处理方案，处理完成分以下步骤
 * <p/>
 * 1 清除本地用户相关数据
 * 2 跳转到登录页面
 *
 */
public class TokenInvalidReceiver extends BroadcastReceiver {

    /**
     * Prefixed with DeviceInfo.AppName, so the action string differs per app name.
     */
    public final static String TOKEN_ACTION = DeviceInfo.AppName + "TOKEN_ACTION";

    /**
     * The app's own signature permission (declared in its manifest): the broadcast is sent with it
     * and the receiver is registered with it, so other apps can neither send nor receive it.
     */
    public final static String TOKEN_PERMISSION = DeviceInfo.AppName + ".permission.TOKEN_INVALID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String errorMsg = intent == null ? "" : intent.getStringExtra("tokenErrorMsg");
        handleTokenInvalid(context, errorMsg);
    }

    private void handleTokenInvalid(Context context, String errorMsg) {
        // Only a BaseActivity context is handled; any other context ignores the broadcast.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            // step 1
            UserPrefs.clear();
            // step 2
            ARouter.getInstance().build("/xszs/login").navigation();
        }
    }
}
