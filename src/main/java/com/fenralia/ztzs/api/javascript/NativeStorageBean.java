/*
 * Holds a key, a value of any listed JSON kind, and an isClear flag.
 */
package com.fenralia.ztzs.api.javascript;

public class NativeStorageBean {
    String key;
    /**
     * String、number、boolean、JSONObject、JSONArray
     */
    Object value;
    boolean isClear;

}
