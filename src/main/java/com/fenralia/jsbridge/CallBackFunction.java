package com.fenralia.jsbridge;

/**
 * The bridge's answer to one call: a page's call to a native handler, or a native call to a page's handler.
 */
public interface CallBackFunction extends JsCallback {
    @Override
    void onCallBack(String data);
}
