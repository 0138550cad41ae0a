/*
 * Decides where a URL opens. Links with the ztzs scheme become native screens through an explicit
 * Intent or ARouter. Other URLs follow an _openWith query parameter that sends them to the system
 * browser, a new H5Activity or the current WebView. filterAndHandleUrl is the WebView client's
 * entry point and reports whether the URL was consumed. openUrl falls back to H5Activity. Each
 * context.startActivity call first goes through setNewTaskFlagWhenContextIsNotActivity.
 */
package com.fenralia.ztzs.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenralia.common.route.UrlJumpConstants;
import com.fenralia.common.network.RequestHeaders;
import com.fenralia.ztzs.LoginActivity;
import com.fenralia.ztzs.MainActivity;
import com.fenralia.ztzs.base.H5Activity;
import com.tencent.smtt.sdk.WebView;

public final class UrlJumpProxy extends UrlJumpConstants {


    /**
     * Returns true when the URL was routed elsewhere or reloaded in webView, and false when the
     * WebView should treat it normally.
     */
    public static boolean filterAndHandleUrl(final Context context, final String url, final WebView webView) {
        return doActionByUrl(context, url, webView);
    }


    /**
     * Returns false when doActionByUrl handled the URL, and true after falling back to opening it
     * in a new H5Activity under the "_url" extra.
     */
    public static boolean openUrl(final Context context, final String url, final WebView webView) {
        // 跳转原生界面
        if (!doActionByUrl(context, url, webView)) {
            // 只交给指定的H5Activity来处理
            Intent toH5 = new Intent(context, H5Activity.class);
            toH5.putExtra("_url", url);
            setNewTaskFlagWhenContextIsNotActivity(context, toH5);
            context.startActivity(toH5);
            return true;
        }
        return false;
    }

    private static boolean doActionByUrl(Context context, String url, @Nullable WebView webView) {
        Log.d("UrlJumpProxy", "doActionByUrl() called with: url = [" + url + "]");

        Uri uri = Uri.parse(url);
        if ("ztzs".equalsIgnoreCase(uri.getScheme())) {
            Intent toRestIntent = getIntentByUrl(context, uri);
            if (toRestIntent != null) {
                setNewTaskFlagWhenContextIsNotActivity(context, toRestIntent);
                context.startActivity(toRestIntent);
            } else {
                ARouter.getInstance().build(uri).navigation();
            }
            return true;
        } else {
            String _openWith = null;
            // getQueryParameter throws on opaque URIs such as "mailto:a@b"; the exception is
            // caught, so such URLs end up unhandled.
            try {
                _openWith = uri.getQueryParameter("_openWith");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(_openWith)) {
                if ("browser".equals(_openWith)) {
                    jumpToDefaultBrowser(context, url);
                    return true;
                } else if ("webView_Blank".equals(_openWith)) {
                    // 只交给指定的H5Activity来处理
                    Intent toH5 = new Intent(context, H5Activity.class);
                    toH5.putExtra("_url", url);
                    setNewTaskFlagWhenContextIsNotActivity(context, toH5);
                    context.startActivity(toH5);
                    return true;
                } else if ("webView_Keep".equals(_openWith)) {

                    // With no WebView, as when called from openUrl, webView_Keep falls through and
                    // returns false.
                    if (webView != null) {
                        webView.loadUrl(url, RequestHeaders.buildHeaders());
                        return true;
                    }

                }
            }
            return false;
        }
    }

    /**
     * Starting an activity from a non-Activity context, such as an application context, requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static void setNewTaskFlagWhenContextIsNotActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * 根据url获取对应的原生界面跳转
     */
    public static Intent getIntentByUrl(Context context, Uri uri) {

        Intent intent = null;
        String host = uri.getHost();
        String path = uri.getPath();
        if (host.equals("view")) {
            intent = new Intent();
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            switch (path) {
                case "/homeTabView":
                    intent.setClass(context, MainActivity.class);
                    break;
                case "/webview":
                    intent.setClass(context, H5Activity.class);
                    break;
                case "/login":
                    intent.setClass(context, LoginActivity.class);
                    break;
                default:
                    intent = null;
            }
        }
        return intent;
    }

    /**
     * Null or empty input is ignored. The URL is trimmed so surrounding spaces don't break Uri
     * parsing.
     */
    private static void jumpToDefaultBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String theUrl = url.trim();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(theUrl));
        setNewTaskFlagWhenContextIsNotActivity(context, intent);
        context.startActivity(intent);
    }

}
