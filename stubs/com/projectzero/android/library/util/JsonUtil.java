/*
 * Stand-in for JsonUtil of the outside utility library com.projectzero.android.library (not
 * served by any registry): JSON helpers, handed on to fastjson. Text that is no JSON parses to null.
 */
package com.projectzero.android.library.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JsonUtil {

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException notJson) {
            return null;
        }
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
