/*
 * Requests the message categories for user_id from hft/6.0/v1/as/message_category, with app_id
 * preset to 4.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

public class SystemMessageCategoryRequest extends AppServerRequest {
    public String user_id;//用户id
    public int app_id=4;//客户端类型id

    @Override
    public String getPath() {
        return "hft/6.0/v1/as/message_category";
    }
}
