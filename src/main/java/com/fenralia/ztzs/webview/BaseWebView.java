/*
 * WebView subclass that sets itself up in every constructor. init installs an AppWebViewClient and
 * a BridgeChromeClient, adjusts settings, swallows long presses and maps the back key to page
 * history. The public listener setters only forward to those two clients, so they rely on init
 * having run. loadUrl with headers passes the call to the parent and then logs the URL and
 * headers.
 */
package com.fenralia.ztzs.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.fenralia.common.network.RequestHeaders;
import com.fenralia.jsbridge.BridgeWebView;
import com.fenralia.jsbridge.client.BaseWebViewClient;
import com.fenralia.jsbridge.client.BridgeChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Map;

public class BaseWebView extends BridgeWebView {


    private static final String TAG = "BaseWebView";
    private BridgeChromeClient mBaseWebChromeClient;
    private BaseWebViewClient mBaseWebViewClient;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        //init WebViewClient
        mBaseWebViewClient = new AppWebViewClient(this);
        // The client is kept in a field so the listener setters below can reach it after
        // construction.
        this.setWebViewClient(mBaseWebViewClient);
        //init ChromeClient
        mBaseWebChromeClient = new BridgeChromeClient();
        this.setWebChromeClient(mBaseWebChromeClient);
        //init set
        WebSettings webSettings = getSettings();
        // The app's own agent string goes in front of the engine's default, so servers see both,
        // for example "<app UA><default UA>".
        webSettings.setUserAgentString(RequestHeaders.buildUserAgent() + webSettings.getUserAgentString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies can be set per view only from API 21 up, so older devices skip
            // this step.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the default long-press handling never
                // starts.
                return true;
            }
        });
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so a back press moves back exactly once and
                // not again on the key-up.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (canGoBack()) {
                        goBack();
                        return true;
                    }
                }

                // Returning false on the last history page, or for any other key, lets the hosting
                // screen handle the event.
                return false;
            }
        });

        // The app cache lives under the app's private files directory, in a "cache" subfolder.
        WebSettings settings = getSettings();
        settings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "/cache/");
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        // 8 * 1024 * 1024 = 8388608 bytes, so the cap is 8 MiB.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    /**
     * These setters reach the clients that init created, and every constructor calls init, so the
     * fields are set by now.
     */
    public void addOnWebPageLifeCycleListener(final BaseWebViewClient.WebPageLifeCycleListener listener) {
        mBaseWebViewClient.addOnWebPageLifeCycleListener(listener);
    }

    public void removeOnWebPageLifeCycleListener(final BaseWebViewClient.WebPageLifeCycleListener listener) {
        mBaseWebViewClient.removeOnWebPageLifeCycleListener(listener);
    }

    public void setOnErrorListener(final BaseWebViewClient.ErrorListener errorListener) {
        mBaseWebViewClient.setOnErrorListener(errorListener);
    }

    public void setOnProgressChangedListener(BridgeChromeClient.ProgressListener progressListener) {
        this.mBaseWebChromeClient.setProgressListener(progressListener);
    }

    public void setOpenFileChooserCallBack(BridgeChromeClient.FileChooserListener fileChooserListener) {
        this.mBaseWebChromeClient.setFileChooserListener(fileChooserListener);
    }

    public void setOnReceivedTitleListener(BridgeChromeClient.TitleListener titleListener) {
        this.mBaseWebChromeClient.setTitleListener(titleListener);
    }


    /**
     * additionalHttpHeaders must be non-null because its key set is walked after the load is
     * issued.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        StringBuilder headerBuilder = new StringBuilder();
        // Builds a log string such as "a:1,b:2,". Entry order follows the map's iteration order,
        // and every pair ends with a comma.
        for (String key : additionalHttpHeaders.keySet()) {
            headerBuilder.append(key).append(":").append(additionalHttpHeaders.get(key)).append(",");
        }
        Log.d(TAG, "loadUrl() called with: url = [" + url + "], additionalHttpHeaders = [" + headerBuilder + "]");
    }

}
