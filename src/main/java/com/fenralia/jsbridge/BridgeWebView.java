package com.fenralia.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.projectzero.android.library.util.FileUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView joined to its page by a small bridge. The page side ships as the asset {@link #JS_ASSET},
 * injected when a page finishes loading; it talks to the object {@link #NATIVE_NAME}:
 * page to native: {@code send(handlerName, data, callbackId)}, answered by
 * {@code WebViewJavascriptBridge._reply(callbackId, data)};
 * native to page: {@code WebViewJavascriptBridge._call(handlerName, data, callbackId)}, answered by
 * {@code reply(callbackId, data)}. Data travels as strings (JSON).
 */
public class BridgeWebView extends WebView {
    public static final String JS_ASSET = "WebViewJavascriptBridge.js";
    public static final String NATIVE_NAME = "ztzsNative";
    private static final String TAG = "BridgeWebView";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long callbackSeq;
    private String bridgeJs;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the handler the page registered under handlerName; callBack (may be null) gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "";
        if (callBack != null) {
            callbackId = "native_" + (++callbackSeq);
            callbacks.put(callbackId, callBack);
        }
        runJs("WebViewJavascriptBridge._call(" + JSON.toJSONString(handlerName) + "," + JSON.toJSONString(data)
                + "," + JSON.toJSONString(callbackId) + ")");
    }

    /** Puts the bridge's page side into the current page. */
    void injectBridge() {
        if (bridgeJs == null) {
            bridgeJs = FileUtil.getFromAssets(getContext(), JS_ASSET);
            if (bridgeJs == null) {
                Log.e(TAG, "injectBridge: no asset " + JS_ASSET);
                return;
            }
        }
        runJs(bridgeJs);
    }

    private void runJs(final String js) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runJs(js);
                }
            });
            return;
        }
        evaluateJavascript(js, null);
    }

    /** The object the page side calls; WebView calls it off the main thread, so each call is posted to it. */
    public class NativeSide {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        Log.w(TAG, "no handler registered for " + handlerName);
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            if (!TextUtils.isEmpty(callbackId)) {
                                runJs("WebViewJavascriptBridge._reply(" + JSON.toJSONString(callbackId) + ","
                                        + JSON.toJSONString(reply) + ")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = callbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
