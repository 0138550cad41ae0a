/*
 * Builds, on each addIcon call, a TextView showing a glyph above a platform's label. It stores the
 * view at the same index in views as its platform in platforms, so a caller can map a view back to
 * its platform by position.
 */
package com.fenralia.snsshare;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenralia.sns.entity.SnsPlatform;
import com.fenralia.ztzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of platform icons the share popup shows, in the order they were added.
 */
public class ShareViewIcons {
    private final Context context;
    final List<SnsPlatform> platforms = new ArrayList<>();
    final List<TextView> views = new ArrayList<>();

    public ShareViewIcons(Context context) {
        this.context = context;
    }

    public void addIcon(SnsPlatform platform, String glyph) {
        TextView item = new TextView(context);
        item.setText(glyph + "\n" + platform.getLabel());
        item.setGravity(Gravity.CENTER);
        item.setTextColor(context.getResources().getColor(R.color.web_share_text));
        item.setTextSize(14);
        item.setPadding(0, 24, 0, 24);
        // Width 0 with weight 1 splits the LinearLayout row's width equally among all the icons.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        platforms.add(platform);
        views.add(item);
    }
}
