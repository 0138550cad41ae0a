/*
 * Wraps the base HTTP manager for one Activity: it shows a loading dialog around requests and
 * wraps each listener so that server status errors and failures become toasts and token errors
 * become a broadcast. It can also hold back results for a set delay. A request goes through
 * sendRequest, and its result comes back through deliverResult or onRequestFailed, each of which
 * also closes the dialog. The Activity is read through a weak reference at each use. When delayed
 * delivery is on, deliverResult queues runnables in pendingTasks on a main-looper handler, and
 * cancelAll removes them.
 */
package com.fenralia.common.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenralia.common.BaseActivity;
import com.fenralia.common.boardcast.TokenInvalidReceiver;
import com.fenralia.common.common.LoadingProgressUtil;
import com.fenralia.network.HttpNetworkManager;
import com.fenralia.network.NetworkError;
import com.fenralia.network.RequestListener;
import com.fenralia.network.api.ApiRequest;
import com.fenralia.network.api.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityNetworkManager extends HttpNetworkManager {

    /**
     * Read with get() at every use; when the Activity is gone, the broadcast and toast steps are
     * skipped.
     */
    private WeakReference<Activity> activityRef;
    private LoadingProgressUtil loadingHelper;
    private Handler handler;
    /**
     * The constructor overwrites this default with the Activity's canonical class name.
     */
    private String tag = "HttpNetworkManagerWithUI";

    private Handler uiHandler;

    /**
     * 是否要立即返回结果
     */
    private boolean immediate = true;
    /**
     * Only takes effect when immediate is false; zero or a negative value means results go out at
     * once.
     */
    private long delayMillis;

    private List<Object> pendingRequests = new ArrayList<Object>();
    /**
     * Delayed deliveries still waiting on handler; cancelAll removes each one from the queue and
     * clears the list.
     */
    private List<Runnable> pendingTasks = new ArrayList<Runnable>();

    public ActivityNetworkManager(Activity ctx) {
        this.activityRef = new WeakReference<Activity>(ctx);
        this.tag = ctx.getClass().getCanonicalName();
        this.loadingHelper = new LoadingProgressUtil(ctx);
        // Bound to the main looper, so delayed results run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        uiHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void post(ApiRequest request, Class responseClass, RequestListener listener) {
        super.post(request, responseClass, listener);
    }

    @Override
    public void get(ApiRequest request, Class responseClass, RequestListener listener) {
        super.get(request, responseClass, listener);
    }

    @Override
    public void downloadFile(ApiRequest request, RequestListener listener) {
        super.downloadFile(request, listener);
    }


    @Override
    public void cancelAll() {
        super.cancelAll();
        loadingHelper.dismiss();

        if (handler != null && pendingTasks != null && pendingTasks.size() > 0) {
            for (Runnable task : pendingTasks) {
                handler.removeCallbacks(task);
            }
            pendingTasks.clear();
        }
    }

    @Override
    public void sendRequest(String method, ApiRequest request, Class responseClass, RequestListener listener) {
        super.sendRequest(method, request, responseClass, listener);
    }

    /**
     * This overload is picked when the request's static type is AppServerRequest. Because
     * isShowLoading defaults to true, the dialog opens unless a subclass turns it off, and the
     * caller's listener is wrapped before the request is handed to the base.
     */
    public <T extends ApiResponse> void sendRequest(String method, final AppServerRequest request, Class responseClass, final RequestListener<T> listener) {
        if (request.isShowLoading()) {
            loadingHelper.show();
        }

        super.sendRequest(method, request, responseClass, new RequestListener() {

            // Both codes trigger the token broadcast; only the second one also shows a toast.
            private final int tokenInvalidCode = 200001;
            private final int tokenExpiredCode = 200002;

            @Override
            public void onStatusError(Object response) {
                handleError((T) response);
            }

            @Override
            public void onSuccess(Object response) {
                notifySuccess((T) response);
            }

            public void notifySuccess(T response) {
                listener.onSuccess(response);
            }

            // For either token code, the caller's onStatusError is never called. Any other code
            // shows the message and is passed on to the caller.
            public void handleError(T response) {

                if ((response.code == tokenInvalidCode) || response.code == tokenExpiredCode) {
                    Activity ctx = activityRef.get();
                    if (ctx != null) {
                        Intent intent = new Intent(TokenInvalidReceiver.TOKEN_ACTION);
                        intent.putExtra("tokenErrorMsg", response.msg);
                        // Sent with a permission string, so only receivers holding
                        // TokenInvalidReceiver.TOKEN_PERMISSION get it.
                        ctx.sendBroadcast(intent, TokenInvalidReceiver.TOKEN_PERMISSION);
                    }
                    if (response.code == tokenExpiredCode) {
                        showToast(response.msg);
                    }
                } else {
                    showToast(response.msg);
                    listener.onStatusError(response);
                }
            }

            @Override
            public void onFail(NetworkError error) {
                showToast(error.getErrorMessage());
                listener.onFail(error);
            }

            // The message is dropped when the Activity is gone or is not a BaseActivity.
            private void showToast(String msg) {
                Activity ctx = activityRef.get();
                if (ctx != null && ctx instanceof BaseActivity) {
                    ((BaseActivity) ctx).showToast(msg);
                }

            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onComplete() {
                // The same flag that opened the dialog decides whether to close it here.
                if (request.isShowLoading()) {
                    loadingHelper.dismiss();
                }

                listener.onComplete();
            }
        });
    }

    @Override
    protected void deliverResult(final RequestListener listener, final Object result) {
        // Both conditions are needed, e.g. configureDelay(false, 500) posts the result 500 ms
        // later, while (true, 500) or (false, 0) deliver at once.
        if (!immediate && delayMillis > 0) {
            //延迟分发结果，取消时从待执行列表中移除
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // A qualified super call is needed to reach the base implementation from
                    // inside the anonymous Runnable.
                    ActivityNetworkManager.super.deliverResult(listener, result);
                    // Removing itself keeps pendingTasks limited to tasks still waiting, which is
                    // the set cancelAll removes.
                    pendingTasks.remove(this);
                }
            };
            pendingTasks.add(r);
            handler.postDelayed(r, delayMillis);

        } else {
            super.deliverResult(listener, result);
        }

        // Runs on both paths, so the dialog closes before a delayed result arrives.
        loadingHelper.dismiss();
    }

    @Override
    protected void onRequestFailed(Object tag, RequestListener listener, NetworkError error) {
        super.onRequestFailed(tag, listener, error);
        loadingHelper.dismiss();
    }

    public void configureDelay(boolean immediate, long delayMillis) {
        this.immediate = immediate;
        this.delayMillis = delayMillis;
    }
}
