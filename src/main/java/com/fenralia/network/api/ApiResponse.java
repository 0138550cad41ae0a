package com.fenralia.network.api;

/**
 * The server's reply: code 0 is success, msg the server's message, data the payload.
 */
public class ApiResponse {
    public int code;
    public String msg;
    public Object data;
}
