package com.fenralia.haofang.statsdk.statis;

import android.content.Context;

import com.fenralia.haofang.statsdk.db.helper.StaticsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stats SDK: records page visits (with the page parameters recorded while the page shows) and
 * events, stamped with the app's ids from its StaticsListener. Records are kept until read.
 */
public class StatisProxy {

    private static StaticsListener config;
    private static final List<Map<String, String>> records = new ArrayList<>();
    private static final Map<String, String> pageParameters = new HashMap<>();
    private static String currentPageId;
    private static String referPageId;
    private static long pageStart;

    public static synchronized void init(Context context, StaticsListener listener) {
        config = listener;
        records.clear();
        pageParameters.clear();
        currentPageId = null;
        referPageId = null;
        listener.loadDeploy();
    }

    public static synchronized void onResume(Context context, String pageName) {
        String pageId = pageId(pageName);
        if (!pageId.equals(currentPageId)) {
            referPageId = currentPageId;
            currentPageId = pageId;
        }
        pageStart = System.currentTimeMillis();
        Map<String, String> record = record("page_start", pageName);
        record.put("page_id", pageId);
    }

    public static synchronized void onPause(Context context, String pageName) {
        Map<String, String> record = record("page_end", pageName);
        record.put("page_id", pageId(pageName));
        record.put("duration", String.valueOf(System.currentTimeMillis() - pageStart));
        record.putAll(pageParameters);
        pageParameters.clear();
    }

    public static synchronized void recordPageParameter(String key, String value) {
        pageParameters.put(key, value);
    }

    /** The id of the page shown before the current one; null before a second page showed. */
    public static synchronized String getReferPageId() {
        return referPageId;
    }

    /** The records kept so far, oldest first; reading them hands them on and empties the store. */
    public static synchronized List<Map<String, String>> takeRecords() {
        List<Map<String, String>> taken = new ArrayList<>(records);
        records.clear();
        return taken;
    }

    public static synchronized Map<String, String> record(String type, String name) {
        Map<String, String> record = new HashMap<>();
        record.put("type", type);
        record.put("name", name);
        record.put("refer_page_id", referPageId);
        if (config != null) {
            record.put("app_id", String.valueOf(config.getAppId()));
            record.put("user_id", config.getUserId());
            record.put("city_id", config.getCityId());
            record.put("uuid", config.getUUID());
        }
        records.add(record);
        return record;
    }

    /** The configured id of a page, or its name when the table has none. */
    private static String pageId(String pageName) {
        String pageId = null;
        if (config != null && config.loadDeploy()) {
            pageId = config.getPageId(pageName);
        }
        return pageId == null ? pageName : pageId;
    }
}
