/*
 * Looks up the user type for an um value at hft/6.0/v1/as/user_type; app_id is a string here, and
 * isShowLoading returns false.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

public class UserTypeRequest extends AppServerRequest {
    public String um;
    public String app_id = "4";


    @Override
    public boolean isShowLoading() {
        return false;
    }

    @Override
    public String getPath() {
        return "hft/6.0/v1/as/user_type";
    }
}
