/*
 * Base for app server requests: it fills common parameters from UserPrefs when the object is
 * built, and supplies the server host, the shared headers, and a loading flag that is on by
 * default.
 */
package com.fenralia.common.network;

import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.network.api.request.HttpServerRequest;

import java.util.Map;

public abstract class AppServerRequest extends HttpServerRequest{

    //公共请求参数
    public String token = UserPrefs.token;
    /**
     * Copied once at construction, so a request built before login keeps the values UserPrefs held
     * then.
     */
    public String sToken = UserPrefs.token;
    public int app_id = 4;
    public String user_id = UserPrefs.userId;
    public String iUserID = UserPrefs.userId;
    public String user_um = UserPrefs.um;
    public String user_role = UserPrefs.role;

    @Override
    public String getHostAddress() {
        return AppUrls.getServerUrl();
    }

    @Override
    public Map<String, String> getHeaders() {
        return RequestHeaders.buildHeaders();
    }

    /**
     * Subclasses return false to skip the loading dialog that ActivityNetworkManager shows.
     */
    public boolean isShowLoading() {
        return true;
    }

}
