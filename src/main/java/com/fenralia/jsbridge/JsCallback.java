package com.fenralia.jsbridge;

/**
 * Answers a JavaScript caller with a JSON string.
 */
public interface JsCallback {
    void onCallBack(String data);
}
