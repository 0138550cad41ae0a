/*
 * No-op RequestListener: subclass it and override only the callbacks needed, since every method
 * here does nothing.
 */
package com.fenralia.network;

public class EmptyRequestListener<T> implements RequestListener<T> {
    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onStatusError(T result) {

    }

    @Override
    public void onFail(NetworkError error) {

    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onComplete() {

    }
}
