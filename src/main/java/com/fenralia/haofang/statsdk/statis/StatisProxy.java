package com.fenralia.haofang.statsdk.statis;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenralia.haofang.statsdk.db.helper.StaticsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The stats SDK: records page visits (with the page parameters recorded while the page shows) and
 * events, stamped with the app's ids from its StaticsListener. When a page ends, the records kept
 * so far are posted to the stats server as one JSON array.
 */
public class StatisProxy {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient http = new OkHttpClient();

    private static StaticsListener config;
    private static String serverUrl;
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
        post();
    }

    /** Where the records go: the stats server's URL. */
    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized void recordPageParameter(String key, String value) {
        pageParameters.put(key, value);
    }

    /** The id of the page shown before the current one; null before a second page showed. */
    public static synchronized String getReferPageId() {
        return referPageId;
    }

    /** Hands the records kept so far on to the stats server, off the main thread, and empties the store. */
    private static void post() {
        RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(records));
        records.clear();
        http.newCall(new Request.Builder().url(serverUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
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
