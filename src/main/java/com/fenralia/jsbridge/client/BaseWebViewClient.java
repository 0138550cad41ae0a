/*
 * Adds error reporting, tel: link handling and page lifecycle fan-out on top of the bridge's web
 * view client. The web view calls these overrides; most run the BridgeWebViewClient behaviour
 * through super first and then notify whichever listeners have been registered, while the SSL
 * handler and tel: links do not reach the superclass. Lifecycle listeners live in a list that the
 * first add creates, so both page hooks skip their loop until one has been added. Only the
 * string-based onReceivedError reaches the error listener; the request-based overload just logs.
 */
package com.fenralia.jsbridge.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.fenralia.jsbridge.BridgeWebView;
import com.fenralia.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs load errors and passes them to the error listener, cancels every SSL error, sends tel: links
 * to the dialer, and passes page start and finish to lifecycle listeners.
 */
public class BaseWebViewClient extends BridgeWebViewClient {
    private final static String TAG = "BaseWebViewClient";
    /**
     * Null until the first addOnWebPageLifeCycleListener call; removing the last listener leaves
     * an empty list, not null.
     */
    private List<WebPageLifeCycleListener> mWebPageLifeCycleListenerList;
    /**
     * Holds a single listener: a later setOnErrorListener replaces it, and passing null stops the
     * reports.
     */
    private ErrorListener mOnErrorListener;

    /**
     * Protected, so instances come from subclasses; the web view goes straight to
     * BridgeWebViewClient.
     */
    protected BaseWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(TAG, "onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The listener gets only the description text, after the superclass has handled the error;
        // errorCode and failingUrl go only to the log.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(description);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Log.e(TAG, "onReceivedError() called with: " +
                " getUrl():" + webResourceRequest.getUrl() +
                " getMethod():" + webResourceRequest.getMethod() +
                " getRequestHeaders():" + webResourceRequest.getRequestHeaders() +
                " getErrorCode():" + webResourceError.getErrorCode() +
                " getDescription():" + webResourceError.getDescription());
        // This overload does not notify mOnErrorListener, so errors reported through this path
        // reach only the log.
        super.onReceivedError(view, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // Passes straight to the superclass; HTTP errors are neither logged nor sent to
        // mOnErrorListener.
        super.onReceivedHttpError(view, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Log.e(TAG, "onReceivedSslError() called with: webView = [" + webView + "], sslErrorHandler = [" + sslErrorHandler + "], sslError = [" + sslError + "]");
        // super is not called, so the superclass never sees the SSL error.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "request.getUrl():" + url);
        // The log line runs for every URL, while the decision sits in the protected
        // myShouldOverrideUrlLoading, which subclasses can override.
        return myShouldOverrideUrlLoading(view, url);
    }

    protected boolean myShouldOverrideUrlLoading(WebView webview, String url) {
        // The prefix match is case-sensitive: "tel:123" opens the dialer with ACTION_DIAL and
        // returns true so the web view does not load it, while "TEL:123" goes to the superclass.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            webview.getContext().startActivity(intent);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webview, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Listeners run after the superclass, in the order they were added.
        super.onPageStarted(view, url, favicon);
        if (mWebPageLifeCycleListenerList != null) {
            for (WebPageLifeCycleListener l : mWebPageLifeCycleListenerList) {
                l.onWebPageStarted();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mWebPageLifeCycleListenerList != null) {
            for (WebPageLifeCycleListener l : mWebPageLifeCycleListenerList) {
                l.onWebPageFinished();
            }
        }
    }

    /**
     * Duplicates are kept, so adding the same listener twice makes it fire twice for each page
     * event.
     */
    public void addOnWebPageLifeCycleListener(WebPageLifeCycleListener listener) {
        if (mWebPageLifeCycleListenerList == null) {
            mWebPageLifeCycleListenerList = new ArrayList<>();
        }
        mWebPageLifeCycleListenerList.add(listener);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
     * removals.
     */
    public void removeOnWebPageLifeCycleListener(WebPageLifeCycleListener listener) {
        if (mWebPageLifeCycleListenerList != null) {
            mWebPageLifeCycleListenerList.remove(listener);
        }
    }


    public void setOnErrorListener(ErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Callbacks carry no URL or view; each fires once for each onPageStarted or onPageFinished the
     * web view reports.
     */
    public interface WebPageLifeCycleListener {
        void onWebPageStarted();

        void onWebPageFinished();
    }

    public interface ErrorListener {
        void onError(String msg);
    }

}
