/*
 * Stand-in for the servers the app talks to (the app server, the IM library's server and the
 * upgrade check): one small HTTP server on 127.0.0.1, answering from data.json beside this file
 * with real logic. It is not part of the app; tests and the README's start command run it and
 * point the app at it with the system property "ztzs.server".
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenralia.network.sign.RequestSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    public static final String DATA_FILE = "stubs/standin/server/data.json";

    /** The data every handler reads and changes; handlers synchronize on it. */
    public final JSONObject data;
    private final HttpServer http;

    private StandInServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    /** Starts a server on a free port of 127.0.0.1 with a fresh copy of data.json. */
    public static StandInServer start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(JSON.parseObject(json));
        WebFiles.register(server);
        AppServerApi.register(server);
        UpgradeApi.register(server);
        ImServerApi.register(server);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A request as the handlers see it: path, method, headers, form/query fields and raw body. */
    public static class Call {
        public final HttpExchange exchange;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /**
     * Whether an app-server request carries a valid signature: the app key of data.json's "app"
     * and the signature the app's RequestSigner makes over the other params with the app secret.
     */
    public boolean signed(Call call) {
        JSONObject app = data.getJSONObject("app");
        Map<String, String> params = new HashMap<>(call.params);
        String signature = params.remove("signature");
        String time = params.remove("time");
        String sequence = params.remove("apiSequence");
        params.remove("signFuncID");
        String path = call.exchange.getRequestURI().getPath().substring(1);
        return app.getString("appKey").equals(params.remove("apiKey")) && signature != null
                && signature.equals(RequestSigner.signature(params, path, time, sequence, app.getString("appSecret")));
    }

    public interface Handler {
        /** Returns the reply's JSON, or writes the reply itself through call.exchange and returns null. */
        Object handle(Call call) throws IOException;
    }

    /** Serves path with handler; a JSON reply goes out with status 200. */
    public void route(String path, final Handler handler) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Object reply;
                    synchronized (data) {
                        reply = handler.handle(new Call(exchange));
                    }
                    if (reply != null) {
                        send(exchange, 200, "application/json", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** The app server's reply shape: {code, msg, data}. */
    public static JSONObject reply(int code, String msg, Object payload) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", payload);
        return json;
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
