/*
 * Static holder for the app's URLs and token: the server URL and token stay null until their
 * setters run, the stats URL is fixed, and the home, my and data pages plus a script API test page
 * are files bundled in the app's assets.
 */
package com.fenralia.common.common;

public class AppUrls {

    /**
     * Kept only in memory; null until setToken is called.
     */
    private static String token;

    private static String statsUrl = "http://stats-test.example";

    public static String getStatsUrl() {
        return AppUrls.statsUrl;
    }

    /**
     * Base URL of the app server, set by the Application from its setting.
     */
    private static String serverUrl;

    public static void setServerUrl(String serverUrl) {
        AppUrls.serverUrl = serverUrl;
    }

    public static String getServerUrl() {
        return AppUrls.serverUrl;
    }

    public static void setToken(String token) {
        AppUrls.token = token;
    }

    public static String getToken() {
        return AppUrls.token;
    }

    /**
     * The android_asset path points at files packaged inside the app.
     */
    public static String getHomeUrl() {
        return "file:///android_asset/ztoffline/page/ztzs/index.html";
    }

    public static String getMyUrl() {
        return "file:///android_asset/ztoffline/page/ztzs/my.html";
    }

    public static String getDataUrl() {
        return "file:///android_asset/ztoffline/page/ztzs/data.html";
    }

    public static String getJsApiTestUrl() {
        return "file:///android_asset/JSAPITest.html";
    }
}
