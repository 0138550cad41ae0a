/*
 * Requests one page of a category's message list for user_id; page_size defaults to 10, and offset
 * is sent with it to pick the page.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

public class SystemListRequest extends AppServerRequest {
    public String user_id;//用户id
    public int app_id=4;
    public int category_id;//消息分类id
    public int page_size = 10;//页大小
    public int offset;//类似页码

    @Override
    public String getPath() {
        return "hft/6.0/v1/as/message_list";
    }
}
