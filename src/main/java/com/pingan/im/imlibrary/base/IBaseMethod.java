/*
 * Declares the loading, toast, dialog, soft-keyboard and telephone actions that an IM screen
 * offers to its code, so screens and helpers can call them without knowing the concrete activity.
 */
package com.pingan.im.imlibrary.base;

import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.View;

import com.projectzero.android.library.util.icon.Icon;

/**
 * The dialog, toast, keyboard and phone services an IM screen offers (BaseUtil does the work,
 * BaseHftActivity hands its calls on).
 */
public interface IBaseMethod {

    /**
     * The three overloads differ in whether a message resource is given and whether the user may
     * cancel the indicator; the extra params are passed on as given.
     */
    void showLoadingProgress(String... params);

    void showLoadingProgress(@StringRes int message, String... params);

    void showLoadingProgress(@StringRes int message, boolean cancelable, String... params);

    void closeLoadingProgress();

    /**
     * Lets callers avoid opening a second indicator or closing one that is not shown.
     */
    boolean isLoadingProgressShowing();

    /**
     * Icons are optional varargs, so a toast can be shown without any.
     */
    void showToast(int message, Icon... icon);

    void showToast(String message, Icon... icon);

    void showToast(String message, int duration, Icon... icon);

    void showWarningDialog(String message, DialogInterface.OnClickListener listener);

    void showWarningDialog(String title, String message, DialogInterface.OnClickListener listener);

    void showWarningDialog(String title, String message, String positiveButtonText, DialogInterface.OnClickListener listener);

    /**
     * These variants take separate View listeners for the positive and negative buttons, unlike
     * the earlier DialogInterface variants.
     */
    void showWarningDialog(String title, String message, View.OnClickListener positivClick, View.OnClickListener negativeClick);

    void showWarningDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick);

    void closeWarningDialog();

    void showCustomDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick);

    /**
     * Same as the previous overload with an explicit cancelable flag.
     */
    void showCustomDialog(String title, String message, String positiveButtonText, String negativeButtonText, View.OnClickListener positivClick, View.OnClickListener negativeClick, boolean cancelAble);

    void closeCustomDialog();

    void toggleSoftInput();

    /**
     * Takes the number to act on; telCommon takes none.
     */
    void tel(String phone);

    void telCommon();
}
