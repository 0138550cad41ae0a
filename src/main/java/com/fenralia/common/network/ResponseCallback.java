/*
 * Adapter listener whose callbacks are all empty, so subclasses override only what they need.
 * onSuccess casts the raw response to T before calling handleSuccess.
 */
package com.fenralia.common.network;

import com.fenralia.network.NetworkError;
import com.fenralia.network.RequestListener;

public abstract class ResponseCallback<T extends AppServerResponse> implements RequestListener {
    @Override
    public void onSuccess(Object response) {
        handleSuccess((T) response);
    }

    @Override
    public void onStatusError(Object response) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onComplete() {

    }

    public void handleSuccess(T response) {

    }

    @Override
    public void onFail(NetworkError error) {

    }
}
