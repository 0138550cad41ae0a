package com.fenralia.haofang.statsdk.db.helper;

/**
 * What the app tells the stats SDK: city, user, page ids, app id and uuid.
 */
public interface StaticsListener {
    String getCityId();

    String getUserId();

    /** Loads the page-id table; false when it could not be loaded (the SDK asks again later). */
    boolean loadDeploy();

    String getPageId(String pageName);

    int getAppId();

    String getUUID();
}
