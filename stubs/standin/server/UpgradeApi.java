/*
 * Part of the server stand-in (see StandInServer): the upgrade check. GET /upgrade/latest answers
 * the latest version in data.json's upgrade {versionCode, versionName} and where its APK is;
 * GET /upgrade/apk serves that version's package: a zip holding an AndroidManifest.xml with the
 * version, a stand-in for a real APK.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpgradeApi {

    private UpgradeApi() {
    }

    public static void register(final StandInServer server) {
        server.route("/upgrade/latest", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) {
                JSONObject latest = (JSONObject) server.data.getJSONObject("upgrade").clone();
                latest.put("apkUrl", "upgrade/apk");
                return StandInServer.reply(0, "ok", latest);
            }
        });
        server.route("/upgrade/apk", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Call call) throws IOException {
                JSONObject latest = server.data.getJSONObject("upgrade");
                ByteArrayOutputStream apk = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(apk);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.fenralia.ztzs\" android:versionCode=\"" + latest.getIntValue("versionCode")
                        + "\" android:versionName=\"" + latest.getString("versionName") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                zip.close();
                StandInServer.send(call.exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
                return null;
            }
        });
    }
}
