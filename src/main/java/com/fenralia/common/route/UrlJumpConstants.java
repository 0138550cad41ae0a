/*
 * Constants for route jumps: scheme, host, paths and query keys. The protected ones are reachable
 * only from this package or subclasses, while the tag, scheme, host, home tab path, selected-index
 * key and URL key are public.
 */
package com.fenralia.common.route;

/**
 * 路由跳转相关常量类
 *
 */

public class UrlJumpConstants {

    public static final String TAG = "UrlJumpProxy";

    /*---------h5跳转参数---------*/
    public static final String SCHEME = "ztzs";
    public static final String HOST_VIEW = "view";
    public static final String PATH_HOMETABVIEW = "/homeTabView";
    public static final String URL_HOMETABVIEW_SELECTEDINDEX = "selectedIndex";
    protected static final String URL_OPEN_TYPE = "_openWith";
    protected static final String URL_OPEN_TYPE_WEBVIEW_KEEP = "webView_Keep";      //在当前页面打开H5
    protected static final String URL_OPEN_TYPE_WEBVIEW_BLANK = "webView_Blank";    //在新的页面打开H5
    protected static final String URL_OPEN_TYPE_BROWSER = "browser";
    protected static final String PATH_WEBVIEW = "/webview";
    protected static final String PATH_LOGIN = "/login";
    public static final String URL_URL = "_url";
}
