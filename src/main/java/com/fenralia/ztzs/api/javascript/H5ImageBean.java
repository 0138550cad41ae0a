/*
 * Holds an image file's extension, file name, key and original path, each with a plain getter and
 * setter that only read or assign the field. The accessor names keep the field's leading s, so
 * they read getsExt, getsFilename and getsKey.
 */
package com.fenralia.ztzs.api.javascript;

public class H5ImageBean {

    String sExt;//后缀
    String sFilename;//文件名称
    String sKey;//文件key
    String originPath;
    public String getsExt() {
        return sExt;
    }

    public void setsExt(String sExt) {
        this.sExt = sExt;
    }

    public String getsFilename() {
        return sFilename;
    }

    public void setsFilename(String sFilename) {
        this.sFilename = sFilename;
    }

    public String getsKey() {
        return sKey;
    }

    public void setsKey(String sKey) {
        this.sKey = sKey;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }
}
