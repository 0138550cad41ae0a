package com.fenralia.http.response;

import okhttp3.Headers;

/**
 * The headers of a reply from the IM server.
 */
public class ResponseHeaders {

    private final Headers headers;

    public ResponseHeaders(Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }
}
