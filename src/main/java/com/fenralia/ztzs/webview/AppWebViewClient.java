/*
 * Routes every URL the page tries to load through UrlJumpProxy first, and hands it to the base
 * client only when the proxy leaves it unhandled.
 */
package com.fenralia.ztzs.webview;

import com.fenralia.jsbridge.BridgeWebView;
import com.fenralia.jsbridge.client.BaseWebViewClient;
import com.tencent.smtt.sdk.WebView;

public class AppWebViewClient extends BaseWebViewClient {

    AppWebViewClient(BridgeWebView bridgeWebView) {
        super(bridgeWebView);
    }

    @Override
    protected boolean myShouldOverrideUrlLoading(final WebView view, String url) {

        // A true result means the proxy has already started an activity, a browser or a reload, so
        // true is reported back as handled.
        if (UrlJumpProxy.filterAndHandleUrl(view.getContext(), url, view)) {
            return true;
        } else {
            return super.myShouldOverrideUrlLoading(view, url);
        }

    }

}
