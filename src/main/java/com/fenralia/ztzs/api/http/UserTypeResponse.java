/*
 * Models the user type response: fastjson maps the JSON "data" object onto dataX, which gives the
 * type's numeric id and its name.
 */
package com.fenralia.ztzs.api.http;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenralia.common.network.AppServerResponse;

public class UserTypeResponse extends AppServerResponse {

    /**
     * data : {"id":4,"name":"app"}
     */

    @JSONField(name = "data")
    public DataModel dataX;

    public static class DataModel {
        /**
         * id : 4
         * name : app
         */

        public int id;
        public String name;
    }
}
