/*
 * Static helpers over the stats SDK plus a stored uuid kept in shared preferences under the key
 * "hf_uuid".
 */
package com.fenralia.common.stats;

import android.content.Context;
import android.text.TextUtils;

import com.fenralia.haofang.statsdk.core.PaStatInterface;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.projectzero.android.library.DeviceInfo;
import com.fenralia.haofang.statsdk.sp.SharedPreferencesHelper;

import java.util.HashMap;

public class StatHelper {

    public static String getUuid(Context context) {
        // Missing or empty values both fall through to the device id below.
        String uuid = SharedPreferencesHelper.getInstance(context).getString("hf_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceInfo.DeviceID;
            // Saved at once, so later calls return the same value even if a launch URI never
            // provides one.
            saveUuid(context, uuid);
        }
        return uuid;
    }

    public static void saveUuid(Context context, String uuid) {
        // Overwrites any earlier value; the next getUuid returns this one instead of the device
        // id.
        SharedPreferencesHelper.getInstance(context).putString("hf_uuid", uuid);
    }

    public static void onEventPa(String eventName) {
        PaStatInterface.initEvent(eventName);
    }

    public static void onEvent(String eventName, HashMap<String, String> enventAttr) {
        PaStatInterface.onEvent(eventName, enventAttr);
    }

    /**
     * 记录key-value页面参数
     *
     * @param key
     * @param value
     */
    public static void recordPageParameter(String key, String value) {
        StatisProxy.recordPageParameter(key, value);
    }
}
