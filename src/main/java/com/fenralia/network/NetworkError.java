package com.fenralia.network;

/**
 * A failed request: its type code and the message shown to the user.
 * Types: 1 connect, 2 HTTP status not successful, 3 timeout, 4 parse failure, 5 SSL handshake,
 * 6 null result, 7 empty body, 8 unknown host, 99 other.
 */
public class NetworkError {

    private int errorType = 99;

    public NetworkError() {
    }

    public NetworkError(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        switch (errorType) {
            case 1:
                return "网络连接失败，请检查网络";
            case 2:
                return "服务器异常，请稍后再试";
            case 3:
                return "网络连接超时，请稍后再试";
            case 4:
                return "数据解析失败";
            case 5:
                return "安全连接失败";
            case 6:
            case 7:
                return "服务器没有返回数据";
            case 8:
                return "无法连接服务器，请检查网络";
            default:
                return "网络异常，请稍后再试";
        }
    }
}
