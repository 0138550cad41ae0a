/*
 * Shows the user's circle list screen, reachable by its route path, with a title bar whose label
 * can later show the number of circles. The layout comes from getContentView via the base class,
 * and the list itself is a WeChatCircleListFragment placed in the content area.
 */
package com.pingan.im.imlibrary.business.circle.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenralia.im.R;
import com.pingan.im.imlibrary.base.BaseHftTitleActivity;
import com.pingan.im.imlibrary.business.circle.fragment.WeChatCircleListFragment;

/**
 * The user's circles (WeChatCircleListFragment); the title shows how many there are.
 */
@Route(path = "/view/wechatCircleList")
public class WeChatCircleListActivity extends BaseHftTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the old one, and adding another would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_wechat_circle_list, new WeChatCircleListFragment()).commit();
        }
    }

    @Override
    protected String getPageLabel() {
        return getString(R.string.lib_circle_list_title);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wechat_circle_list;
    }

    /**
     * Replaces the plain label with the counted title string formatted with total, for example 3.
     */
    public void updateTitle(int total) {
        tvPageLabel.setText(getString(R.string.lib_circle_list_title_count, total));
    }
}
