package com.fenralia.snsshare;

import android.view.View;
import android.widget.PopupWindow;

import com.fenralia.sns.entity.SnsPlatform;

public interface IShare {

    /** Told which platform the user picked in the share popup, before the share is performed. */
    interface OnItemClickListener {
        void onItemClick(PopupWindow pw, View parent, SnsPlatform snsPlatform);
    }
}
