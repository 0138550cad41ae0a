/*
 * Title bar view that inflates R.layout.view_title_bar_base into itself from every constructor. It
 * exposes the title, both left icons, the left text, the right icon, the red dot, the right text
 * and the city label as public fields for callers to fill, style or hide directly.
 */
package com.fenralia.ztzs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenralia.ztzs.R;
import com.fenralia.ztzs.widget.iconfont.IconFontTextView;

public class Titlebar extends RelativeLayout{

    /**
     * Set once in initView. A field stays null if the layout lacks the matching id.
     */
    public TextView titleText;
    public IconFontTextView leftFirstIcon;
    public IconFontTextView leftSecondIcon;
    public TextView leftText;
    public IconFontTextView rightIcon;
    public View rightRedDot;
    public TextView rightText;
    public TextView cityText;

    public Titlebar(Context context) {
        super(context);
        initView(context);
    }
    public Titlebar(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }
    public Titlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
        initView(context);
    }

    /**
     * RelativeLayout gained this four-argument constructor in API 21, so this constructor is valid
     * only there and above.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflate = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this layout itself, so view.findViewById and the
        // plain findViewById calls below search the same tree.
        View view = inflate.inflate(R.layout.view_title_bar_base,this,true);
        titleText=view.findViewById(R.id.title_bar_title_tv);
        leftFirstIcon=findViewById(R.id.title_bar_left_first_icon_tv);
        leftSecondIcon=findViewById(R.id.title_bar_left_second_icon_tv);
        leftText=findViewById(R.id.title_bar_left_tv);
        rightIcon=findViewById(R.id.title_bar_right_tv);
        rightRedDot=findViewById(R.id.right_title_reddot);
        rightText=findViewById(R.id.title_bar_right_text_tv);
        cityText=findViewById(R.id.title_bar_city_tv);
    }
}
