/*
 * Stand-in for JsonUtil of the outside utility library com.projectzero.android.library (not
 * served by any registry): JSON helpers, handed on to fastjson.
 */
package com.projectzero.android.library.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
