package com.fenralia.ztzs.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenralia.ztzs.R;

/**
 * Unread badge: setText(int) shows a count in a red dot and hides the badge for 0. Not a TextView,
 * whose setText(int) is final and takes a string resource id.
 */
public class MsgNumTipView extends FrameLayout {

    private final TextView numText;

    public MsgNumTipView(Context context) {
        this(context, null);
    }

    public MsgNumTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numText = new TextView(context);
        numText.setBackgroundResource(R.drawable.msg_num_tip_bg);
        numText.setTextColor(Color.WHITE);
        numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        numText.setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        numText.setMinWidth(size);
        numText.setMinHeight(size);
        addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(int num) {
        numText.setText(String.valueOf(num));
        setVisibility(num > 0 ? VISIBLE : GONE);
    }
}
