package com.pingan.im.imlibrary.album;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenralia.im.R;

/**
 * The menu at the bottom of the screen that asks where a picture comes from: the album
 * (pick_form_ablum) or the camera (pick_form_camera). A tap outside closes it.
 */
public class PublishImageTpisPopwindow extends PopupWindow {

    private final Activity activity;

    public PublishImageTpisPopwindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.lib_popup_pick_image, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        getContentView().findViewById(R.id.pick_form_ablum).setOnClickListener(listener);
        getContentView().findViewById(R.id.pick_form_camera).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
