/*
 * Builds the login request for hft/1.0/passports/login, sending um and password along with the
 * preset app_terminal, app_type and app_id values.
 */
package com.fenralia.ztzs.api.http;

import com.fenralia.common.network.AppServerRequest;

public class LoginRequest extends AppServerRequest {
    public final int app_terminal = 1;//// 1android ,2ios
    public String app_type = "4";// 4 ztzs
    public String app_id = "4";// 4

    public String um;//login login 返回的um
    public String password;//用户密码

    @Override
    public String getPath() {
        return "hft/1.0/passports/login";
    }
}
