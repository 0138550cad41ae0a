package com.fenralia.ztzs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The tests' wait: runs the main looper until the condition gives a value (background threads answer meanwhile). */
public class TestLooper {

    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The first record of this type and name that reached the server stand-in's stats, or null. */
    public static JSONObject stat(StandInServer server, String type, String name) {
        synchronized (server.data) {
            for (Object o : server.data.getJSONArray("stats")) {
                JSONObject record = (JSONObject) o;
                if (type.equals(record.getString("type")) && name.equals(record.getString("name"))) {
                    return record;
                }
            }
        }
        return null;
    }
}
