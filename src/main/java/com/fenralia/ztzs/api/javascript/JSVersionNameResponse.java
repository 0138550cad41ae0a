/*
 * Response model whose data object carries a single version string.
 */
package com.fenralia.ztzs.api.javascript;

import com.fenralia.network.api.ApiResponse;

public class JSVersionNameResponse extends ApiResponse {

    public Data data;

    public static class Data {
        public String version;
    }
}
