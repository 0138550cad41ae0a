/*
 * Feeds the stats SDK its configuration: city and user ids from the user preferences, a page-name
 * to page-id map loaded from an assets file, and the shared uuid.
 */
package com.fenralia.common.stats;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.db.helper.StaticsListener;
import com.projectzero.android.library.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisConfig implements StaticsListener {
    /**
     * Filled lazily by loadDeploy; empty until that succeeds.
     */
    private HashMap<String, String> pageIds;

    private Context context;

    public StatisConfig(Context context) {
        pageIds = new HashMap<>();
        this.context = context;
    }

    @Override
    public String getCityId() {
        return UserPrefs.cityId;
    }

    @Override
    public String getUserId() {
        return UserPrefs.userId;
    }

    @Override
    public boolean loadDeploy() {
        // Loads only while the map is empty; when the asset cannot be read it returns false and a
        // later call tries again.
        if (pageIds.size() == 0) {
            String json = FileUtil.getFromAssets(context, "stat_id.json");
            if (null == json) {
                return false;
            }
            HashMap<String, String> jsonHashMap = JSON.parseObject(json, HashMap.class);
            for (Map.Entry<String, String> entry : jsonHashMap.entrySet()) {
                // Example: an entry mapping "Home" to "12" is stored as "Android_12".
                entry.setValue("Android_" + entry.getValue());
            }
            pageIds.putAll(jsonHashMap);
        }
        return true;
    }

    @Override
    public String getPageId(String pageName) {
        // Returns null for an unknown page or before loadDeploy has filled the map.
        return pageIds.get(pageName);
    }

    @Override
    public int getAppId() {
        return 7;
    }

    @Override
    public String getUUID() {
        // Uses the same stored uuid that the activities record as a page parameter.
        return StatHelper.getUuid(context);
    }
}
