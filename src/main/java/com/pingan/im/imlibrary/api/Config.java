package com.pingan.im.imlibrary.api;

import com.fenralia.common.common.AppUrls;

/**
 * Settings of the IM library.
 */
public class Config {

    /** Customer service number dialled by telCommon when none is stored. */
    public static final String COMMON_PHONE = "400-800-0000";

    /**
     * Base URL of the IM server (ending in "/"): the setting the Application reads (system property
     * "ztzs.server", else the string resource server_url).
     */
    public static String getImServerUrl() {
        return AppUrls.getServerUrl();
    }
}
