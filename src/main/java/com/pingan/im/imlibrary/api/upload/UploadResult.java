package com.pingan.im.imlibrary.api.upload;

/**
 * Where the IM server stored an uploaded file: its key and extension.
 */
public class UploadResult {

    public String sKey;
    public String sExt;

    public String getsKey() {
        return sKey;
    }

    public String getsExt() {
        return sExt;
    }
}
