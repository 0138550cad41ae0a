/*
 * Part of the server stand-in (see StandInServer): the app server's passport and message count.
 * POST /hft/1.0/passports/login checks um + password against data.json's app.users and issues a
 * new token; POST /hft/6.0/v1/as/get_total_message counts the unread messages (app.messages) of
 * the token's user. A token the server did not issue (or no longer knows) answers 200001; an
 * unsigned request answers 100002. POST /stats is the stats server: it keeps the posted array's
 * records in data.json's "stats", so a run can see what arrived.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AppServerApi {
    static final int TOKEN_INVALID = 200001;

    private AppServerApi() {
    }

    public static void register(final StandInServer server) {
        server.route("/hft/1.0/passports/login", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                if (!server.signed(call)) {
                    return unsigned();
                }
                JSONObject app = server.data.getJSONObject("app");
                JSONObject user = find(app.getJSONArray("users"), "um", call.params.get("um"));
                if (user == null || !user.getString("password").equals(call.params.get("password"))) {
                    return StandInServer.reply(100001, "账号或密码错误", null);
                }
                String token = UUID.randomUUID().toString();
                app.getJSONObject("tokens").put(token, user.getIntValue("iUserID"));
                JSONObject data = new JSONObject();
                data.put("iUserID", user.getIntValue("iUserID"));
                data.put("sMobile", user.getString("sMobile"));
                data.put("sUm", user.getString("um"));
                data.put("sToken", token);
                return StandInServer.reply(0, "ok", data);
            }
        });
        server.route("/hft/6.0/v1/as/get_total_message", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                if (!server.signed(call)) {
                    return unsigned();
                }
                JSONObject app = server.data.getJSONObject("app");
                Integer userId = userOf(app, call);
                if (userId == null) {
                    return StandInServer.reply(TOKEN_INVALID, "登录已失效，请重新登录", null);
                }
                int total = 0;
                for (Object m : app.getJSONArray("messages")) {
                    JSONObject message = (JSONObject) m;
                    if (message.getIntValue("user_id") == userId && !message.getBooleanValue("read")) {
                        total++;
                    }
                }
                JSONObject data = new JSONObject();
                data.put("total", total);
                return StandInServer.reply(0, "ok", data);
            }
        });
        server.route("/stats", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                server.data.getJSONArray("stats").addAll(JSON.parseArray(new String(call.body, StandardCharsets.UTF_8)));
                return StandInServer.reply(0, "ok", null);
            }
        });
    }

    static JSONObject unsigned() {
        return StandInServer.reply(100002, "签名错误", null);
    }

    /** The user id the request's token was issued to, or null for a token this server does not know. */
    static Integer userOf(JSONObject app, StandInServer.Call call) {
        String token = call.params.get("token");
        return token == null ? null : app.getJSONObject("tokens").getInteger(token);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
