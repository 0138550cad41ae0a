package com.fenralia.network.api.request;

import com.fenralia.network.api.ApiRequest;

import java.util.Map;

/**
 * A signed request to a server: host + path, with headers. NetworkClient fills the public sign
 * fields before the fields are sent as form parameters.
 */
public abstract class HttpServerRequest extends ApiRequest {
    public String apiKey;
    public String apiSequence;
    public String time;
    public String signFuncID;
    public String signature;

    public abstract String getHostAddress();

    public abstract String getPath();

    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public String getUrl() {
        return getHostAddress() + getPath();
    }
}
