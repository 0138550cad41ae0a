/*
 * Serializable upload settings: the jsfunc callback name, a channel name, a maxNum image limit and
 * an upload id.
 */
package com.fenralia.ztzs.api.javascript;

import java.io.Serializable;

public class UploadImagesBean implements Serializable {
    /**
     * jsfunc : uploadImagesCallback
     * channelName : house
     * maxNum : 1
     * uploadId : 2897147914657217
     */

    public String jsfunc;
    public String channelName;
    public int maxNum;
    public String uploadId;
}
