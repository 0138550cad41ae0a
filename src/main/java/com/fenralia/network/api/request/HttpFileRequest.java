package com.fenralia.network.api.request;

import com.fenralia.network.api.ApiRequest;

/**
 * A file download from a full URL.
 */
public class HttpFileRequest extends ApiRequest {
    public String url;

    @Override
    public String getUrl() {
        return url;
    }
}
