package com.fenralia.ztzs.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fenralia.common.util.UuidUtils;
import com.fenralia.haofang.statsdk.statis.StatisProxy;

public class SourceIdentifyInterface {

    private Context mContext;

    public SourceIdentifyInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public String getUuid() {
        return UuidUtils.getUuid(mContext);
    }

    @JavascriptInterface
    public String getReferer() {
        return StatisProxy.getReferPageId();
    }
}
