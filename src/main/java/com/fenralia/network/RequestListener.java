/*
 * Result callbacks used by HttpNetworkManager, which chooses onSuccess, onStatusError or onFail
 * from the response.
 */
package com.fenralia.network;

public interface RequestListener<T> {
    /**
     * 请求成功回调
     */
    void onSuccess(T result);

    /**
     * 返回码非 0 时回调
     */
    void onStatusError(T result);

    /**
     * 请求失败回调
     */
    void onFail(NetworkError error);

    /**
     * 进度回调
     */
    void onProgress(int percent);

    /**
     * 请求结束
     */
    void onComplete();
}
