/*
 * Gives page JavaScript two string getters through @JavascriptInterface: a uuid from StatHelper
 * for the stored context, and the referring page id from StatisProxy.
 */
package com.fenralia.ztzs.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fenralia.common.stats.StatHelper;
import com.fenralia.haofang.statsdk.statis.StatisProxy;

public class SourceIdentifyInterface {

    private Context mContext;

    public SourceIdentifyInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getUuid() {
        return StatHelper.getUuid(mContext);
    }

    @JavascriptInterface
    public String getReferer() {
        return StatisProxy.getReferPageId();
    }
}
