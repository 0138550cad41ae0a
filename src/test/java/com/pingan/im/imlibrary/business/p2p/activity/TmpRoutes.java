package com.pingan.im.imlibrary.business.p2p.activity;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** TEMPORARY: until the shell's TestZtzsApplication is on main. */
class TmpRoutes {
    static void init(Application app) {
        try {
            for (Class<?> c : new Class<?>[] {ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field hasInit = c.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.setBoolean(null, false);
            }
            LogisticsCenter.suspend();
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : new String[] {"arouterapi", "app"}) {
                for (String kind : new String[] {"Root", "Interceptors", "Providers"}) {
                    String name = "com.alibaba.android.arouter.routes.ARouter$$" + kind + "$$" + module;
                    try {
                        Class.forName(name);
                    } catch (ClassNotFoundException none) {
                        continue;
                    }
                    register.invoke(null, name);
                }
            }
            ARouter.init(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
