/*
 * Holds one app name, set by callers.
 */
package com.fenralia.snsshare;

public class ShareDetailBean {
    private String appName;

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
