/*
 * Requests a user's total message count from hft/6.0/v1/as/get_total_message, with app_id preset
 * to 4.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

public class TotalMsgUnreadCountRequest extends AppServerRequest {

    public String user_id;//用户id
    public int app_id=4;

    @Override
    public String getPath() {
        return "hft/6.0/v1/as/get_total_message";
    }
}
