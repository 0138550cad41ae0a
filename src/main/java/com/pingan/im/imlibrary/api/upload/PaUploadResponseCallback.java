package com.pingan.im.imlibrary.api.upload;

import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.ResponseHeaders;

/**
 * Result of a file upload to the IM server, on the main thread: onProgress while the file goes
 * out, then onSuccess (the stored file's key and extension) or onFailure, then onFinal.
 */
public abstract class PaUploadResponseCallback {

    public abstract void onSuccess(int statusCode, String responseBody, UploadResult result, ResponseHeaders headers);

    public abstract void onFailure(int statusCode, String content, PaHttpException error);

    /**
     * @param progress    percent of the file sent
     * @param currentSize bytes sent so far
     */
    public void onProgress(int progress, long currentSize) {
    }

    public void onFinal() {
    }
}
