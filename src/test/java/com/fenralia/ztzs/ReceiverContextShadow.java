package com.fenralia.ztzs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric host part (robolectric.properties): Android hands a registered receiver the context
 * that registered it, an Activity for a receiver an Activity registered (the outer context of its
 * ContextImpl, which TestZtzsApplication sets as ActivityThread does); TokenInvalidReceiver relies
 * on it. Robolectric hands it the sender's context; this hands it the registering one.
 */
@Implements(BroadcastReceiver.class)
public class ReceiverContextShadow extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver realReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver == realReceiver) {
                context = ReflectionHelpers.callInstanceMethod(registered.context, "getOuterContext");
                break;
            }
        }
        super.onReceive(context, intent, abort);
    }
}
