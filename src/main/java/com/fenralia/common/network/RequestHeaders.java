/*
 * Builds request headers and a user-agent string from device info, user preferences and the dev
 * flag. AppServerRequest.getHeaders calls buildHeaders for each request, so every map picks up the
 * current token and city.
 */
package com.fenralia.common.network;

import android.text.TextUtils;

import com.fenralia.common.AppFlags;
import com.fenralia.common.user.UserPrefs;
import com.projectzero.android.library.DeviceInfo;
import com.projectzero.android.library.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {

    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("app-channel", DeviceInfo.AppCHANNEL);
        headers.put("app-deviceID", DeviceInfo.UniqueId);
        // The dev flag also picks "Dev" or "Prod" for app-m below.
        headers.put("app-g", AppFlags.isDev ? "true" : "false");
        headers.put("app-osVersion", DeviceInfo.OSVersion);
        headers.put("app-source", "A");
        headers.put("app-v", DeviceInfo.VersionName);
        // Falls back to "1" when the city id is null or empty.
        headers.put("app-cityID", TextUtils.isEmpty(UserPrefs.cityId) ? "1" : UserPrefs.cityId);
        headers.put("token", UserPrefs.token);
        headers.put("app-type", DeviceInfo.AppType);
        // This repeats an earlier key with the same value, so the map still holds one entry; the
        // same is true for app-osVersion.
        headers.put("app-deviceID", DeviceInfo.UniqueId);
        headers.put("app-ip", NetworkUtil.getLocalIpAddress());
        headers.put("app-mac", DeviceInfo.MAC);
        headers.put("app-deviceModel", DeviceInfo.OSModel);
        headers.put("app-osVersion", DeviceInfo.OSVersion);
        if (AppFlags.isDev) {
            headers.put("app-m", "Dev");
        } else {
            headers.put("app-m", "Prod");
        }
        return headers;
    }

    public static String buildUserAgent() {
        return DeviceInfo.AppName + "-Android:" + DeviceInfo.OSVersion + "-" + DeviceInfo.VersionName + "+";
    }

}
