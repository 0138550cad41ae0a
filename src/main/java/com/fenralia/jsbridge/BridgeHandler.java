package com.fenralia.jsbridge;

/**
 * A native handler a page calls by name: data is the page's JSON, function answers the page.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
