package org.robolectric.shadows;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: Robolectric hands a broadcast receiver the sender's ContextImpl as its context; a
 * device hands it the context that registered it (an Activity for a screen's receiver). This
 * passes the sender's outer context (the Activity, with robolectric.createActivityContexts=true,
 * or the Application) instead, which is the device's context wherever a screen broadcasts to its
 * own receiver. Set in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl {

    @RealObject
    private Context realContext;

    @Implementation
    protected void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    @Implementation
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        ShadowInstrumentation instrumentation = Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation());
        Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
        instrumentation.sendBroadcastWithPermission(intent, null, receiverPermission, outer);
    }
}
