/*
 * Maps the JSON "data" object, which holds the total unread count, onto dataX for the main
 * screen's badge.
 */
package com.fenralia.ztzs.api.http;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenralia.network.api.ApiResponse;

public class TotalMsgUnreadCountResponse extends ApiResponse {

    @JSONField(name = "data")
    public DataModel dataX;

    public static class DataModel {
        public int total;//未读消息总数
    }
}
