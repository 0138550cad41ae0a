package com.pingan.im.imlibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenralia.im.R;

/**
 * The IM library's dialog: title, message and two buttons. An empty text hides its view, so a
 * dialog with an empty negative text has one button; an empty positive text shows "确定".
 */
public class PADialog extends Dialog {

    private final TextView title;
    private final TextView message;
    private final TextView positive;
    private final TextView negative;

    public PADialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_dialog_pa);
        title = findViewById(R.id.pa_dialog_title);
        message = findViewById(R.id.pa_dialog_message);
        positive = findViewById(R.id.pa_dialog_positive);
        negative = findViewById(R.id.pa_dialog_negative);
    }

    public void setAllText(String titleText, String messageText, String positiveText, String negativeText) {
        setText(title, titleText);
        setText(message, messageText);
        setText(positive, TextUtils.isEmpty(positiveText) ? getContext().getString(R.string.hft_yes) : positiveText);
        setText(negative, negativeText);
    }

    public void setClickListener(View.OnClickListener positiveClick, View.OnClickListener negativeClick) {
        positive.setOnClickListener(positiveClick);
        negative.setOnClickListener(negativeClick);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
