package com.fenralia.http.response;

/**
 * A reply from the IM server: HTTP status, headers and the body as text.
 */
public class PaHttpResponse {

    public final int statusCode;
    public final ResponseHeaders headers;
    public final String body;

    public PaHttpResponse(int statusCode, ResponseHeaders headers, String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
