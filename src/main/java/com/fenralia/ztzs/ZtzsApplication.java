package com.fenralia.ztzs;

import android.app.Application;

/**
 * The app's Application: sets up the libraries and the app's services before any screen starts.
 */
public class ZtzsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
