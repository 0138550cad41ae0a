package com.pingan.im.imlibrary.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralia.im.R;

/**
 * A BaseHftActivity with a title bar: the label from getPageLabel(), a right-hand item mRight
 * (hidden until a subclass shows it) and, below, the layout of getContentView().
 */
public abstract class BaseHftTitleActivity extends BaseHftActivity {

    protected TextView tvPageLabel;
    protected TextView mRight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_base_title);
        tvPageLabel = findViewById(R.id.tv_page_label);
        mRight = findViewById(R.id.tv_title_right);
        tvPageLabel.setText(getPageLabel());
        getLayoutInflater().inflate(getContentView(), (ViewGroup) findViewById(R.id.fl_base_content), true);
    }

    protected abstract String getPageLabel();

    protected abstract int getContentView();
}
