package com.fenralia.http;

/**
 * Why a request to the IM server failed: a transport error (cause set) or a reply whose code is
 * not 0 (the server's message).
 */
public class PaHttpException extends Exception {

    public PaHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
