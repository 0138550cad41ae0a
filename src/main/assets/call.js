// Calls a native handler through the bridge (injected when the page has loaded) and shows its reply.
function call(name, data, done) {
    function go() {
        WebViewJavascriptBridge.callHandler(name, data, function (reply) {
            document.getElementById("out").textContent = name + ": " + reply;
            if (done) done(JSON.parse(reply));
        });
    }
    if (window.WebViewJavascriptBridge) go(); else document.addEventListener("WebViewJavascriptBridgeReady", go);
}
