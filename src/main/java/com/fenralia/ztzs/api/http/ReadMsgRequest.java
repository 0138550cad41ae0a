/*
 * Asks the server to mark the messages of one category_id as read for user_id at
 * hft/6.0/v1/as/read_message; isShowLoading returns false.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

/**
 * Desc:标记消息已读
 */

public class ReadMsgRequest extends AppServerRequest {

    public String user_id;//用户id
    public int category_id;//消息id
    public int app_id = 4;

    @Override
    public boolean isShowLoading() {
        return false;
    }

    @Override
    public String getPath() {
        return "hft/6.0/v1/as/read_message";
    }
}
