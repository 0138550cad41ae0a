/*
 * Shows a full-screen loading overlay by inflating a layout and adding it to an activity's content
 * view, and removes it again on dismiss. The activity is held weakly, so the helper does not keep
 * a destroyed screen alive; both methods log and return once it is gone. show refuses a second
 * overlay by searching the activity for the progress bar's id, and dismiss removes the view this
 * helper last added.
 */
package com.fenralia.common.common;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fenralia.common.R;

import java.lang.ref.WeakReference;

public class LoadingProgressUtil {

    private WeakReference<Activity> activityRef;
    private View progressView;

    public LoadingProgressUtil(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void show() {
        Activity activity = activityRef.get();
        if (activity == null) {
            Log.e("DialogUtil", "showLoadingProgress(), WeakReference can not get activity. activity is null");
            return;
        }

        // The search covers the whole activity, so an overlay added by another helper instance
        // also blocks this one.
        if (activity.findViewById(R.id.loading_view_progress_bar) != null) {
            Log.i("DialogUtil", "LoadingViewProgressBar is showing.Cant show it again!");
            return;
        }

        // Inflated without a parent; the match-parent, centred params are supplied when the view
        // is added.
        progressView = LayoutInflater.from(activity).inflate(R.layout.view_progress, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(progressView, layoutParams);
    }

    public void dismiss() {
        Activity activity = activityRef.get();
        if (activity == null) {
            Log.e("DialogUtil", "showLoadingProgress(), WeakReference can not get activity. activity is null");
            return;
        }

        // Dismiss before any show ends here with a log entry.
        if (progressView == null) {
            Log.e("DialogUtil", "showLoadingProgress(), mView == null");
            return;
        }
        ViewParent parent = progressView.getParent();
        // After one dismiss the view has no parent, so a repeated dismiss logs and returns.
        if (parent == null) {
            Log.e("DialogUtil", "showLoadingProgress(), mView.getParent() == null");
            return;
        }
        ((ViewGroup) parent).removeView(progressView);
    }

}
