/*
 * Implements the dialog, toast, loading and keyboard helpers for one Activity, holding at most one
 * loading dialog and one custom dialog at a time. The overloads run in chains down to one full
 * implementation: showLoadingProgress fills in a default message and non-cancelable,
 * showWarningDialog fills in title, button texts and listeners before handing off to
 * showCustomDialog, and showToast resolves text and a short duration. Warning-dialog listeners are
 * wrapped so that the dialog closes after the caller's listener runs. The show methods do nothing
 * while the activity is finishing.
 */
package com.pingan.im.imlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pingan.im.imlibrary.api.Config;
import com.pingan.im.imlibrary.widget.PADialog;
import com.fenralia.im.R;
import com.fenralia.haofang.statsdk.sp.SharedPreferencesHelper;
import com.projectzero.android.library.util.icon.Icon;
import com.projectzero.android.library.widget.progressdialog.MyProgressDialog;

public class BaseUtil implements IBaseMethod {
    private PADialog mCustomDialog;
    private MyProgressDialog mLoadingProgress;
    /**
     * The Activity that owns this helper; it is used as the window for dialogs and toasts and as
     * the source of strings and system services.
     */
    private Activity mWindow;

    public BaseUtil(Activity window) {
        this.mWindow = window;
    }

    @Override
    public void showLoadingProgress(String... params) {
        showLoadingProgress(R.string.warning_loading, params);
    }

    @Override
    public void showLoadingProgress(@StringRes int message, String... params) {
        showLoadingProgress(message, false, params);
    }

    @Override
    public void showLoadingProgress(@StringRes int message, final boolean cancelable, String... params) {
        if (!mWindow.isFinishing()) {
            // Closing first leaves mLoadingProgress null, so the block below always builds a fresh
            // dialog and the message and cancelable setting of the latest call take effect.
            closeLoadingProgress();
            if (mLoadingProgress == null) {
                mLoadingProgress = MyProgressDialog.createDialog(mWindow);
                mLoadingProgress.setMessage(mWindow.getString(message));
                mLoadingProgress.setCanceledOnTouchOutside(false);
                // Non-cancelable means the listener consumes Back, and together with the
                // outside-touch setting above only closeLoadingProgress can dismiss the dialog.
                if (!cancelable) {
                    mLoadingProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
            mLoadingProgress.show();
        }
    }

    @Override
    public void closeLoadingProgress() {
        if (mLoadingProgress != null) {
            mLoadingProgress.dismiss();
        }
        // Cleared even if the dialog was already gone, so isLoadingProgressShowing reports false
        // until the next show.
        mLoadingProgress = null;
    }

    @Override
    public boolean isLoadingProgressShowing() {
        return mLoadingProgress == null ? false : mLoadingProgress.isShowing();
    }

    @Override
    public void showToast(int message, Icon... icon) {
        showToast(mWindow.getString(message), icon);
    }

    @Override
    public void showToast(String message, Icon... icon) {
        showToast(message, Toast.LENGTH_SHORT, icon);
    }

    @Override
    public void showToast(String message, int duration, Icon... icon) {
        Toast.makeText(mWindow, message, duration).show();
    }

    @Override
    public void showWarningDialog(String message, final DialogInterface.OnClickListener listener) {
        // The message-only form uses R.string.warning as the title and then continues through the
        // overloads below.
        showWarningDialog(mWindow.getString(R.string.warning), message, listener);
    }

    @Override
    public void showWarningDialog(String title, String message, final DialogInterface.OnClickListener listener) {
        showWarningDialog(title, message, "", listener);
    }

    @Override
    public void showWarningDialog(String title,
                                  String message,
                                  String positiveButtonText,
                                  final DialogInterface.OnClickListener listener) {
        // No negative listener is passed. The positive click calls the DialogInterface listener
        // with a null dialog and then closes the dialog, so callers must not use the dialog
        // argument.
        showCustomDialog(title, message, positiveButtonText, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(null, 1);
                }
                closeCustomDialog();
            }
        }, null);
    }

    @Override
    public void showWarningDialog(String title,
                                  String message,
                                  final View.OnClickListener positivClick,
                                  final View.OnClickListener negativeClick) {
        // Button captions come from R.string.hft_yes and R.string.hft_no.
        showWarningDialog(title, message, mWindow.getString(R.string.hft_yes), mWindow.getString(R.string.hft_no), positivClick, negativeClick);
    }

    @Override
    public void showWarningDialog(String title,
                                  String message,
                                  String positiveButtonText,
                                  String negativeButtonText,
                                  final View.OnClickListener positivClick,
                                  final View.OnClickListener negativeClick) {
        // Both listeners are wrapped, so either button closes the dialog even when the caller
        // passed null for it.
        showCustomDialog(title, message, positiveButtonText, negativeButtonText, refactorClickListener(positivClick), refactorClickListener(negativeClick));
    }

    @Override
    public void closeWarningDialog() {
        closeCustomDialog();
    }

    @Override
    public void showCustomDialog(String title,
                                 String message,
                                 String positiveButtonText,
                                 String negativeButtonText,
                                 View.OnClickListener positivClick,
                                 View.OnClickListener negativeClick) {
        // Dialogs shown through this overload can be cancelled.
        showCustomDialog(title, message, positiveButtonText, negativeButtonText, positivClick, negativeClick, true);
    }

    @Override
    public void showCustomDialog(String title,
                                 String message,
                                 String positiveButtonText,
                                 String negativeButtonText,
                                 View.OnClickListener positivClick,
                                 View.OnClickListener negativeClick,
                                 boolean cancelAble) {
        if (!mWindow.isFinishing()) {
            // A dialog that is still showing is dismissed and replaced, so only one custom dialog
            // is shown at a time.
            if (mCustomDialog != null && mCustomDialog.isShowing()) {
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }
            try{
                mCustomDialog = new PADialog(mWindow);
                // The dialog is shown before its text and listeners are set, and the setters run
                // on the dialog that is already showing.
                mCustomDialog.show();
                mCustomDialog.setCancelable(cancelAble);
                mCustomDialog.setAllText(title, message, positiveButtonText, negativeButtonText);
                mCustomDialog.setClickListener(positivClick, negativeClick);

            }catch (Exception e){
                e.printStackTrace();
            }



        }
    }

    @Override
    public void closeCustomDialog() {
        // A dialog that is no longer showing keeps its reference here and is only replaced by the
        // next showCustomDialog.
        if (!mWindow.isFinishing() && mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }
    }

    @Override
    public void toggleSoftInput() {
        // peekDecorView returns null before the window has a decor view, and then nothing is done;
        // despite the method's name, it only hides the keyboard and never shows it.
        View v = mWindow.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mWindow.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void tel(String phone) {
    }

    @Override
    public void telCommon() {
        tel(getCommonPhone());
    }

    private String getCommonPhone() {

        // Uses a number stored under "share_common_phone" if one exists, and otherwise
        // Config.COMMON_PHONE.
        return SharedPreferencesHelper.getInstance(mWindow).getString("share_common_phone", Config.COMMON_PHONE);


    }

    /**
     * Wraps a possibly null listener so the caller's click runs first and the custom dialog is
     * then closed.
     */
    private View.OnClickListener refactorClickListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                closeCustomDialog();
            }
        };
    }

}
