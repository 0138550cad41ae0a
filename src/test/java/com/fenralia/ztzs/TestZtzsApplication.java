package com.fenralia.ztzs;

import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.util.ReflectionHelpers;

/**
 * The ARouter host part for Robolectric. Robolectric uses this class instead of ZtzsApplication
 * for every test (it picks "Test" + the manifest's application class by itself) and for the start
 * command. On a device ARouter finds its generated route classes by scanning the APK's dex files,
 * and Robolectric has none, so they are registered here before the app's ARouter.init, as
 * ARouter's Gradle plugin would register them.
 */
public class TestZtzsApplication extends ZtzsApplication {

    private static final String[] ROUTE_MODULES = {"arouterapi", "app"};
    private static final String[] ROUTE_KINDS = {"Root", "Interceptors", "Providers"};

    @Override
    public void onCreate() {
        registerRoutes();
        // FileProvider caches each authority's roots statically: drop the last test's storage dirs.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
    }

    static void registerRoutes() {
        try {
            // ARouter's state is static and each test has a new Application: let init run again.
            for (Class<?> c : new Class<?>[] {ARouter.class,
                    Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field hasInit = c.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            LogisticsCenter.suspend();
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : ROUTE_MODULES) {
                for (String kind : ROUTE_KINDS) {
                    String name = "com.alibaba.android.arouter.routes.ARouter$$" + kind + "$$" + module;
                    try {
                        Class.forName(name);
                    } catch (ClassNotFoundException none) {
                        continue;
                    }
                    register.invoke(null, name);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
