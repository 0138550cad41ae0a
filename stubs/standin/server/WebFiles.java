/*
 * Part of the server stand-in (see StandInServer): the image files web pages link to, which the
 * bridge's saveImage downloads. GET /web/images/<name> answers the PNG stored (base64) under
 * data.json's web.images.<name>; an unknown name answers 404.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class WebFiles {
    static final String IMAGES = "/web/images/";

    private WebFiles() {
    }

    public static void register(final StandInServer server) {
        server.route(IMAGES, new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws IOException {
                String name = call.exchange.getRequestURI().getPath().substring(IMAGES.length());
                JSONObject images = server.data.getJSONObject("web").getJSONObject("images");
                String png = images.getString(name);
                if (png == null) {
                    StandInServer.send(call.exchange, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    StandInServer.send(call.exchange, 200, "image/png", Base64.getDecoder().decode(png));
                }
                return null;
            }
        });
    }
}
