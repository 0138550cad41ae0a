package com.fenralia.ztzs;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenralia.common.common.ActivityStack;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.stats.StatisConfig;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.network.NetworkClient;
import com.projectzero.android.library.DeviceInfo;

/**
 * The app's Application: sets up the libraries and the app's services before any screen starts.
 * Settings (server URL, app key and secret) come from resources, overridden by system properties;
 * the stats server's URL from AppUrls, overridden by the system property ztzs.statsServer.
 */
public class ZtzsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // First: TokenInvalidReceiver.TOKEN_ACTION reads DeviceInfo.AppName when its class loads.
        DeviceInfo.init(this);
        UserPrefs.init(this);
        String server = setting("ztzs.server", R.string.server_url);
        AppUrls.setServerUrl(server.endsWith("/") ? server : server + "/");
        NetworkClient.init(setting("ztzs.appKey", R.string.app_key), setting("ztzs.appSecret", R.string.app_secret));
        StatisProxy.init(this, new StatisConfig(this));
        StatisProxy.setServerUrl(System.getProperty("ztzs.statsServer", AppUrls.getStatsUrl()));
        ARouter.init(this);
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }

    private String setting(String property, int defaultRes) {
        return System.getProperty(property, getString(defaultRes));
    }
}
