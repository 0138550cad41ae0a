/*
 * Bottom navigation bar with five tabs inflated from R.layout.menu. A tab click calls selectTab
 * with its index, which restyles the icons and labels and then notifies the registered
 * OnItemSelectedListener. The indices are home 0, project 1, news 2, mine 3 and debug 4, which
 * differs from the field order. setTabSelection only restyles and never calls the listener.
 */
package com.fenralia.ztzs.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenralia.ztzs.R;
import com.fenralia.ztzs.widget.iconfont.IconFontTextView;

public class BottomLayout extends LinearLayout {
    /**
     * Clickable tab containers. Each gets a click listener in initView.
     */
    private View homeTab;
    private View newsTab;
    private View projectTab;
    private View mineTab;
    private View debugTab;
    /**
     * Icon-font views. Each shows a selected or unselected glyph string chosen in setTabSelection
     * and resetTabStyles.
     */
    private IconFontTextView homeIcon;
    private IconFontTextView newsIcon;
    private IconFontTextView projectIcon;
    private IconFontTextView mineIcon;
    private IconFontTextView debugIcon;
    /**
     * Tab labels. A selected tab's label is drawn with fake bold.
     */
    private TextView homeText;
    private TextView newsText;
    private TextView projectText;
    private TextView mineText;
    private TextView debugText;
    private MsgNumTipView newsNumTip;

    /**
     * Called after the bar has restyled itself, with the same index passed to selectTab.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

    /**
     * A null value means clicks only restyle the bar.
     */
    OnItemSelectedListener itemSelectedListener;

    public BottomLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public BottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every id below must exist in R.layout.menu. A missing tab view would leave its field null
     * and fail at setOnClickListener.
     */
    private void initView(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        inflate.inflate(R.layout.menu, this);

        homeTab = findViewById(R.id.main_menu_tab_home);
        newsTab = findViewById(R.id.main_menu_tab_news);
        projectTab = findViewById(R.id.main_menu_tab_project);
        mineTab = findViewById(R.id.main_menu_tab_mine);
        debugTab = findViewById(R.id.main_menu_tab_debug);

        homeIcon = findViewById(R.id.main_menu_tab_home_ic);
        newsIcon = findViewById(R.id.main_menu_tab_news_ic);
        projectIcon = findViewById(R.id.main_menu_tab_project_ic);
        mineIcon = findViewById(R.id.main_menu_tab_mine_ic);
        debugIcon = findViewById(R.id.main_menu_tab_debug_ic);
        newsNumTip = findViewById(R.id.main_menu_tab_news_num);

        homeText = findViewById(R.id.main_menu_tab_home_tv);
        newsText = findViewById(R.id.main_menu_tab_news_tv);
        projectText = findViewById(R.id.main_menu_tab_project_tv);
        mineText = findViewById(R.id.main_menu_tab_mine_tv);
        debugText = findViewById(R.id.main_menu_tab_debug_tv);
        homeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        // The news tab maps to index 2 and the project tab to 1, matching the cases in
        // setTabSelection.
        newsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        projectTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        mineTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });
        debugTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(4);
            }
        });
    }

    /**
     * Forwards the count to the news tab's tip view.
     */
    public void setUnadCont(int num) {
        newsNumTip.setText(num);
    }

    /**
     * Clears every tab first, so exactly one tab is highlighted afterwards. Any position outside 0
     * to 3, such as 7, highlights the debug tab.
     */
    public void setTabSelection(int position) {
        resetTabStyles();
        switch (position) {
            case 0:
                homeIcon.setText(R.string.ic_home_select);
                homeText.getPaint().setFakeBoldText(true);
                break;
            case 1:
                projectIcon.setText(R.string.ic_data_select);
                projectText.getPaint().setFakeBoldText(true);
                break;
            case 2:
                newsIcon.setText(R.string.ic_xiaoxi_black);
                newsText.getPaint().setFakeBoldText(true);
                break;
            case 3:
                mineIcon.setText(R.string.ic_wode_black);
                mineText.getPaint().setFakeBoldText(true);
                break;
            case 4:
            default:
                //debug
                debugIcon.setText(R.string.ic_wode_black);
                debugText.getPaint().setFakeBoldText(true);
                break;
        }
    }

    /**
     * Puts all five tabs into their unselected glyphs and regular weight.
     */
    private void resetTabStyles() {
        homeIcon.setText(R.string.ic_home_unselect);
        homeText.getPaint().setFakeBoldText(false);
        newsIcon.setText(R.string.ic_xiaoxi);
        newsText.getPaint().setFakeBoldText(false);
        projectIcon.setText(R.string.ic_data_unselect);
        projectText.getPaint().setFakeBoldText(false);
        mineIcon.setText(R.string.ic_wode);
        mineText.getPaint().setFakeBoldText(false);
        debugIcon.setText(R.string.ic_chengzhang);
        debugText.getPaint().setFakeBoldText(false);
    }

    /**
     * Restyles before notifying, so the listener sees the bar already updated.
     */
    public void selectTab(int position) {
        setTabSelection(position);
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnIntemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }
}
