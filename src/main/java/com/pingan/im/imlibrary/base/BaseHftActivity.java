/*
 * Base activity for subclasses to extend: it locks portrait orientation, runs ARouter injection,
 * keeps the current user in step with UserSession as an observer, reports resume and pause to
 * StatisProxy, and hides the soft keyboard when a touch lands outside the focused EditText. Every
 * IBaseMethod method (loading progress, toasts, dialogs, keyboard, phone) is forwarded to a
 * BaseUtil built at the end of onCreate, so none may be called before onCreate. onCreate reads the
 * user and registers the observer. onPause closes the custom dialog. onDestroy unregisters the
 * observer and closes the loading progress.
 */
package com.pingan.im.imlibrary.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pingan.im.imlibrary.theme.RomUtils;
import com.pingan.im.imlibrary.theme.StatusBarCompat;
import com.pingan.im.imlibrary.theme.StatusBarFlymeOfficalUtils;
import com.fenralia.common.BaseActivity;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.user.UserInfoObserver;
import com.fenralia.common.user.UserSession;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.projectzero.android.library.util.DevUtil;
import com.projectzero.android.library.util.icon.Icon;

public class BaseHftActivity extends BaseActivity implements IBaseMethod, UserInfoObserver {
    /**
     * Static, so it is shared by every activity built on this class; it holds the simple name of
     * whichever activity ran onCreate last, and later log lines use that name.
     */
    public static String TAG;
    /**
     * Null until onCreate and afterwards replaced by each onChanged callback, so it may become
     * null again if the session reports no user.
     */
    public UserInfoBean hftUserInfo;
    /**
     * Created in onCreate; each IBaseMethod override forwards here, so calling one earlier throws
     * a NullPointerException.
     */
    private IBaseMethod mBaseUtil;
    private ProgressDialog mProgressDialog;

    /**
     * Create status bar translucent.
     */
    protected void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucentStatusBar(this);
            // Flyme needs its own call for dark status bar icons
            if (RomUtils.getLightStatausBarAvailableRomType() == RomUtils.AVAILABLE_ROM_TYPE_FLYME) {
                StatusBarFlymeOfficalUtils.setStatusBarDarkIcon(getWindow(), true);
            }
        }
    }

    public void addFakeStatusBar(ViewGroup decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the log line below and any logging during super already
        // carry this activity's name.
        TAG = getClass().getSimpleName();
        DevUtil.v(TAG, "=== onCreate ===");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fills fields that ARouter annotations mark in subclasses from the launching intent; it
        // must run before subclasses read those fields.
        ARouter.getInstance().inject(this);
        // The cached user is read once, then kept current by onChanged through the observer
        // registered on the next line and unregistered in onDestroy.
        hftUserInfo = UserSession.getInstance().getUserInfo();
        UserSession.getInstance().registerObserver(this);
        // Built last, so subclass code that calls the dialog or toast helpers must run after
        // super.onCreate returns.
        mBaseUtil = new BaseUtil(this);
    }

    @Override
    public void onChanged(UserInfoBean user) {
        hftUserInfo = user;
    }

    @Override
    protected void onResume() {
        DevUtil.v(TAG, "=== onResume ===");
        super.onResume();
        // The page name sent to statistics is the runtime subclass name, so each screen is counted
        // separately.
        StatisProxy.onResume(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        DevUtil.v(TAG, "=== onPause ===");
        super.onPause();
        StatisProxy.onPause(this, getClass().getSimpleName());

        // Dismissed here so a custom dialog is not left on a window that is going to the
        // background.
        closeCustomDialog();
    }

    @Override
    protected void onDestroy() {
        DevUtil.v(TAG, "=== onDestroy ===");
        super.onDestroy();
        // Matches the registration in onCreate, so the session stops holding this activity and no
        // longer calls onChanged on it.
        UserSession.getInstance().unregisterObserver(this);
        // Dismisses any loading dialog so it does not outlive its window.
        closeLoadingProgress();
    }

    @Override
    public Resources getResources() {
        // Each call builds a default Configuration (font scale 1) and pushes it into the
        // resources, so text sizes ignore the system font-size setting; the same Resources object
        // is updated and returned.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consume;

        // Only the first touch of a gesture is checked for hiding the keyboard; the later events
        // skip the check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // True only when v is a non-null EditText, so v.getWindowToken() below is safe to
            // call.
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // ACTION_DOWN goes through the normal Activity path, which also fires
            // onUserInteraction.
            consume = super.dispatchTouchEvent(event);
        } else {
            // Other actions go straight to the window and fall back to onTouchEvent when no view
            // consumes them.
            consume = getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
        }
        return consume;
    }

    /**
     * Decides from the event position whether the keyboard should be hidden:
     * returns false when the touch lies inside the focused EditText,
     * true when it lies outside of it.
     *
     * @param v     the view that currently has focus
     * @param event the touch event
     * @return whether the soft input should be hidden
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // For example, an EditText at left 20, top 100, 200 wide and 50 high spans x 20–220 and y
        // 100–150. A touch at (120, 130) returns false and the keyboard stays. A touch at (120,
        // 200) returns true. Because the comparisons are strict, a touch exactly on an edge counts
        // as outside.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //Get the EditText's coordinates in the window
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // If the click event occurred inside Edittext.
                return false;
            } else {
                return true;
            }
        }
        // The focus is not on an EditText
        return false;
    }

    @SuppressLint("NewApi")
    protected boolean isActivityFinished(Activity activity) {
        // isDestroyed exists only from API 17, so it is consulted only when
        // DevUtil.hasJellyBean4_2 holds; isFinishing covers older devices.
        return (DevUtil.hasJellyBean4_2() && activity.isDestroyed())
                || activity.isFinishing();
    }


    /**************************************************
     * LifeCycle Management
     *************************************************/
    @Deprecated
    public void onUiFinish() {
        finish();
    }

    public String getCurrentUserId() {
        // Returns an empty string rather than null when no user is cached.
        return hftUserInfo == null ? "" : hftUserInfo.iUserID;
    }

    /**
     * Guarded broadcast unregister method to deal with the exception.
     *
     * @param receiver the receiver to unregister
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged instead of crashing.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            DevUtil.e(TAG, ex.toString());
        }
    }

    @Override
    public void showLoadingProgress(String... params) {
        mBaseUtil.showLoadingProgress(params);
    }

    @Override
    public void showLoadingProgress(@StringRes int message, String... params) {
        mBaseUtil.showLoadingProgress(message, params);
    }

    @Override
    public void showLoadingProgress(@StringRes int message, boolean cancelable, String... params) {
        mBaseUtil.showLoadingProgress(message, cancelable, params);
    }

    @Override
    public void closeLoadingProgress() {
        mBaseUtil.closeLoadingProgress();
    }

    @Override
    public boolean isLoadingProgressShowing() {
        return mBaseUtil.isLoadingProgressShowing();
    }

    @Override
    public void showToast(int message, Icon... icon) {
        mBaseUtil.showToast(message, icon);
    }

    @Override
    public void showToast(String message, Icon... icon) {
        mBaseUtil.showToast(message, icon);
    }

    @Override
    public void showToast(String message, int duration, Icon... icon) {
        mBaseUtil.showToast(message, duration, icon);
    }

    @Override
    public void showWarningDialog(String message, DialogInterface.OnClickListener listener) {
        mBaseUtil.showWarningDialog(message, listener);
    }

    @Override
    public void showWarningDialog(String title, String message, DialogInterface.OnClickListener listener) {
        mBaseUtil.showWarningDialog(title, message, listener);
    }

    @Override
    public void showWarningDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener listener) {
        mBaseUtil.showWarningDialog(title, message, positiveButtonText, listener);
    }

    @Override
    public void showWarningDialog(String title, String message, View.OnClickListener positivClick, View.OnClickListener negativeClick) {
        mBaseUtil.showWarningDialog(title, message, positivClick, negativeClick);
    }

    @Override
    public void showWarningDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick) {
        mBaseUtil.showWarningDialog(title, message, positiveButtonText, negativeButtonText, positivClick, negativeClick);
    }

    @Override
    public void closeWarningDialog() {
        mBaseUtil.closeWarningDialog();
    }

    @Override
    public void showCustomDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick) {
        mBaseUtil.showCustomDialog(title, message, positiveButtonText, negativeButtonText, positivClick, negativeClick);
    }

    @Override
    public void showCustomDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick, boolean cancelAble) {
        mBaseUtil.showCustomDialog(title, message, positiveButtonText, negativeButtonText, positivClick, negativeClick, cancelAble);
    }

    @Override
    public void closeCustomDialog() {
        mBaseUtil.closeCustomDialog();
    }

    @Override
    public void toggleSoftInput() {
        mBaseUtil.toggleSoftInput();
    }

    @Override
    public void tel(String phone) {
        mBaseUtil.tel(phone);
    }

    @Override
    public void telCommon() {
        mBaseUtil.telCommon();
    }
}
