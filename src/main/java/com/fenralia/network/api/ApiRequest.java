package com.fenralia.network.api;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * A request the network layer can send: it knows its full URL. Its params (signed, and sent as
 * the query of a GET) are its public fields, not these getters.
 */
@JSONType(ignores = {"url", "hostAddress", "path", "headers", "showLoading"})
public abstract class ApiRequest {

    public abstract String getUrl();
}
