// Page side of the JS bridge (com.fenralia.jsbridge.BridgeWebView injects it when a page finishes).
// WebViewJavascriptBridge.callHandler(name, data, callback): calls a native handler; callback gets its JSON reply.
// WebViewJavascriptBridge.registerHandler(name, function (data, reply) {...}): a handler native code can call.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {}, callbacks = {}, seq = 0;
    function text(data) {
        return data === undefined || data === null ? '' : typeof data === 'string' ? data : JSON.stringify(data);
    }
    window.WebViewJavascriptBridge = {
        callHandler: function (name, data, callback) {
            var id = '';
            if (typeof data === 'function') {
                callback = data;
                data = null;
            }
            if (callback) {
                id = 'page_' + (++seq);
                callbacks[id] = callback;
            }
            ztzsNative.send(name, text(data), id);
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        _reply: function (id, data) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) {
                callback(data);
            }
        },
        _call: function (name, data, id) {
            var handler = handlers[name];
            if (handler) {
                handler(data, function (reply) {
                    if (id) {
                        ztzsNative.reply(id, text(reply));
                    }
                });
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
