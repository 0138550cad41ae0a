/*
 * Models the login response: fastjson maps the JSON "data" object onto dataX, which carries the
 * user id, mobile number, token and um.
 */
package com.fenralia.ztzs.api.http;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenralia.network.api.ApiResponse;

public class LoginResponse extends ApiResponse {

    @JSONField(name = "data")
    public DataModel dataX;

    public static class DataModel {
        public int iUserID;
        public String sMobile;
        public String sToken;//access_token
        public String sUm;//login login 返回的um
    }
}
