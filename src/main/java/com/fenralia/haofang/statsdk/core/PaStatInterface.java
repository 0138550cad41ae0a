package com.fenralia.haofang.statsdk.core;

import com.fenralia.haofang.statsdk.statis.StatisProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The stats SDK's event and H5-page API; everything is recorded through StatisProxy.
 */
public class PaStatInterface {

    private static String h5Page;

    /** Records a plain event, with no attributes. */
    public static void initEvent(String eventName) {
        StatisProxy.record("event", eventName);
    }

    public static void onEvent(String eventName, HashMap<String, String> attributes) {
        Map<String, String> record = StatisProxy.record("event", eventName);
        if (attributes != null) {
            record.putAll(attributes);
        }
    }

    public static void recordPageStart(String pageName, String url) {
        h5Page = pageName;
        StatisProxy.record("h5_page_start", pageName).put("url", url);
    }

    public static void recordPageEnd() {
        StatisProxy.record("h5_page_end", h5Page);
    }
}
