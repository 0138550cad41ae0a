/*
 * Part of the server stand-in (see StandInServer): the IM library's server, with data.json's "im".
 * POST /im/upload stores the multipart file (at most im.maxUploadBytes; a refused file's name
 * goes to im.rejected) and answers its sKey and sExt; GET /im/wechatCircle/list answers the
 * circles (im.circles) user_id is a member of, either those among im_group_ids or one page of 20
 * from offset, with the total; GET /im/mobile400 answers the number to dial for chat_id in
 * city_id (the city's 400 number and the chat user's extension, im.city400 / im.extensions) or
 * why there is none; POST /im/phoneCount counts a call to chat_id (im.callCounts).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ImServerApi {
    static final int PAGE_SIZE = 20;

    private ImServerApi() {
    }

    public static void register(final StandInServer server) throws IOException {
        final Path store = Files.createTempDirectory("im-uploads");
        server.route("/im/upload", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws IOException {
                JSONObject im = server.data.getJSONObject("im");
                String[] part = filePart(call);
                if (part == null || part[1].isEmpty()) {
                    return StandInServer.reply(1, "没有收到文件", null);
                }
                byte[] bytes = part[1].getBytes(StandardCharsets.ISO_8859_1);
                if (bytes.length > im.getIntValue("maxUploadBytes")) {
                    im.getJSONArray("rejected").add(part[0]);
                    return StandInServer.reply(2, "文件过大", null);
                }
                int dot = part[0].lastIndexOf('.');
                String ext = dot < 0 ? "" : part[0].substring(dot + 1).toLowerCase();
                String key = UUID.randomUUID().toString().replace("-", "");
                Path file = store.resolve(key + "." + ext);
                Files.write(file, bytes);
                JSONObject stored = new JSONObject();
                stored.put("name", part[0]);
                stored.put("path", file.toString());
                stored.put("size", bytes.length);
                im.getJSONObject("uploads").put(key, stored);
                JSONObject data = new JSONObject();
                data.put("sKey", key);
                data.put("sExt", ext);
                return StandInServer.reply(0, "ok", data);
            }
        });
        server.route("/im/wechatCircle/list", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                String userId = call.params.get("user_id");
                if (userId == null || userId.isEmpty()) {
                    return StandInServer.reply(1, "缺少user_id", null);
                }
                String ids = call.params.get("im_group_ids");
                List<String> groups = ids == null ? null : Arrays.asList(ids.split(","));
                JSONArray mine = new JSONArray();
                for (Object o : server.data.getJSONObject("im").getJSONArray("circles")) {
                    JSONObject circle = (JSONObject) o;
                    if (circle.getJSONArray("members").contains(userId)
                            && (groups == null || groups.contains(circle.getString("im_group_id")))) {
                        mine.add(circleOut(circle, call));
                    }
                }
                JSONObject data = new JSONObject();
                data.put("total", mine.size());
                if (groups == null) {
                    int offset = call.params.containsKey("offset") ? Integer.parseInt(call.params.get("offset")) : 0;
                    data.put("list", mine.subList(Math.min(offset, mine.size()), Math.min(offset + PAGE_SIZE, mine.size())));
                } else {
                    data.put("list", mine);
                }
                return StandInServer.reply(0, "ok", data);
            }
        });
        server.route("/im/mobile400", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                JSONObject im = server.data.getJSONObject("im");
                String number = im.getJSONObject("city400").getString(String.valueOf(call.params.get("city_id")));
                String ext = im.getJSONObject("extensions").getString(String.valueOf(call.params.get("chat_id")));
                JSONObject data = new JSONObject();
                data.put("can_call", number != null && ext != null ? 1 : 0);
                data.put("mobile", number != null && ext != null ? number + "," + ext : "");
                data.put("toast", number == null ? "当前城市暂未开通电话咨询" : ext == null ? "该用户暂不支持电话联系" : "");
                return StandInServer.reply(0, "ok", data);
            }
        });
        server.route("/im/phoneCount", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                String chatId = call.params.get("chat_id");
                if (chatId == null || chatId.isEmpty()) {
                    return StandInServer.reply(1, "缺少chat_id", null);
                }
                JSONObject counts = server.data.getJSONObject("im").getJSONObject("callCounts");
                counts.put(chatId, counts.getIntValue(chatId) + 1);
                JSONObject data = new JSONObject();
                data.put("count", counts.getIntValue(chatId));
                return StandInServer.reply(0, "ok", data);
            }
        });
    }

    /** The circle as the app sees it: no member list, avatar paths made absolute on this server. */
    private static JSONObject circleOut(JSONObject circle, StandInServer.Call call) {
        JSONObject out = new JSONObject();
        out.put("group_id", circle.get("group_id"));
        out.put("im_group_id", circle.get("im_group_id"));
        out.put("name", circle.get("name"));
        JSONArray images = new JSONArray();
        for (Object image : circle.getJSONArray("img_list")) {
            images.add(String.valueOf(image).startsWith("/") ? "http://" + call.header("Host") + image : image);
        }
        out.put("img_list", images);
        return out;
    }

    /** The multipart body's file part as {file name, content as ISO-8859-1 text}, or null. */
    private static String[] filePart(StandInServer.Call call) {
        String type = call.header("Content-Type");
        int boundary = type == null ? -1 : type.indexOf("boundary=");
        if (boundary < 0) {
            return null;
        }
        String delimiter = "--" + type.substring(boundary + 9);
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headEnd > 0 && name > 0 && name < headEnd) {
                String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
                return new String[]{fileName, part.substring(headEnd + 4, part.length() - 2)};
            }
        }
        return null;
    }
}
