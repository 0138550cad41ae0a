/*
 * Tags each request, keeps the tag while its call is in flight and routes results to a
 * RequestListener, using NetworkClient for the transport. post and get share sendRequest, which
 * posts every callback to the main looper and checks the tag there; downloadFile delivers on the
 * thread that reports the result. After a result or failure is delivered, its tag is removed, so
 * isRequestPending is the gate every delivery path goes through. cancelAll cancels each tracked
 * call and empties the list, after which late results are dropped.
 */
package com.fenralia.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenralia.network.api.ApiRequest;
import com.fenralia.network.api.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Results reach the listener only while their tag is still pending, so cancelAll suppresses later
 * callbacks. Callbacks from sendRequest are posted to the main thread.
 */
public class HttpNetworkManager<T extends ApiResponse> {


    private final String logTag = "HttpNetworkManager";
    private Handler mainHandler;
    // Keeps track of pending in-flight requests based on their tags. Download results change it
    // on OkHttp's threads, so it is a thread-safe list.
    private List<Object> pendingTags;

    public HttpNetworkManager() {
        // Bound to the main looper, so sendRequest callbacks run on the UI thread whatever thread
        // OkHttp reports on.
        mainHandler = new Handler(Looper.getMainLooper());
        pendingTags = new CopyOnWriteArrayList<>();
    }

    public <T extends ApiResponse> void post(ApiRequest request, Class<T> responseClass, RequestListener<T> listener) {
        sendRequest("POST", request, responseClass, listener);
    }

    public <T extends ApiResponse> void get(ApiRequest request, Class<T> responseClass, RequestListener<T> listener) {
        sendRequest("GET", request, responseClass, listener);
    }

    public void downloadFile(final ApiRequest request, final RequestListener<InputStream> listener) {
        Log.d(logTag, "getFile() called with: request = [" + request + "], listener = [" + listener + "]");

        // The tag is the URL followed by the current millisecond; for example, URL "u" at time 42
        // gives "u42". Two requests for one URL in the same millisecond get equal tags, and the
        // second replaces the first in NetworkClient's map.
        final Object tag = request.getUrl() + System.currentTimeMillis();
        // Added before the call starts, so a result that arrives at once still finds its tag.
        pendingTags.add(tag);
        NetworkClient.startFileRequest(tag, request, new NetworkClient.ResponseListener<InputStream>() {
            @Override
            public void onSuccess(InputStream result) {
                // Checked on the callback thread with no post to the main handler, so download
                // listeners run on OkHttp's thread.
                if (isRequestPending(tag)) {
                    // An InputStream never takes the ApiResponse branch of deliverResult, so a
                    // non-null stream goes to onSuccess and a null one to onFail with
                    // NetworkError(6).
                    deliverResult(listener, result);
                    pendingTags.remove(tag);
                } else if (result != null) {
                    // Nobody reads a cancelled download, so its stream is closed here.
                    try {
                        result.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFail(NetworkError error) {
                // Failures use the same pending-tag gate as sendRequest but are not posted to the
                // main thread.
                onRequestFailed(tag, listener, error);
            }

            @Override
            public void onProgress(int percent) {
                // Progress is passed on without the pending check, so it can still reach the
                // listener after cancelAll.
                listener.onProgress(percent);
            }

            @Override
            public void onUploadProgress(int percent) {

            }

            // onComplete is not forwarded, so this path never calls a download listener's
            // onComplete.
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Cancels all pending requests.
     */
    public void cancelAll() {
        Log.v(logTag, "cancelAll() called");
        // Iterating a CopyOnWriteArrayList walks a snapshot, so callbacks that remove tags at the
        // same time do not disturb the loop.
        for (Object tag : pendingTags) {
            NetworkClient.cancel(tag);
        }
        // Clearing the list is what silences results already on their way, because every delivery
        // checks isRequestPending first.
        pendingTags.clear();

    }


    /**
     * Picks the callback from the result. null gives onFail with NetworkError(6), an ApiResponse
     * with code 0 gives onSuccess, and any other code gives onStatusError; anything else, such as
     * a download stream, gives onSuccess. For example, a response with code 1001 goes to
     * onStatusError.
     */
    protected <T> void deliverResult(RequestListener<T> listener, T result) {
        if (result == null) {
            listener.onFail(new NetworkError(6));
        } else if (result instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) result;
            if (response.code != 0) {
                listener.onStatusError(result);
            } else {
                listener.onSuccess(result);
            }
        } else {
            listener.onSuccess(result);
        }

    }

    /**
     * Used by downloadFile; the pending check drops a failure that arrives after cancelAll or
     * after a result was already delivered.
     */
    protected void onRequestFailed(Object tag, RequestListener listener, NetworkError error) {
        if (isRequestPending(tag)) {
            listener.onFail(error);
            pendingTags.remove(tag);
        }
    }

    protected <T> void sendRequest(final String method, final ApiRequest request, final Class<T> responseClass,
                                    final RequestListener<T> listener) {
        Log.v(logTag, "sendRequest() called with: request = [" + request + "], responseClass = [" + responseClass + "], listener = [" + listener + "]");
        // Uses the same URL-plus-millisecond tag scheme as downloadFile.
        final Object tag = request.getUrl() + System.currentTimeMillis();
        pendingTags.add(tag);
        NetworkClient.startRequest(method, tag, request, responseClass, new NetworkClient.ResponseListener<T>() {
            @Override
            public void onSuccess(final T result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs inside the posted Runnable, so a cancelAll made on the
                        // main thread after the network result but before this runs still
                        // suppresses it.
                        if (isRequestPending(tag)) {
                            deliverResult(listener, result);
                            pendingTags.remove(tag);
                        }
                    }
                });
            }

            @Override
            public void onFail(final NetworkError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRequestPending(tag)) {
                            listener.onFail(error);
                            pendingTags.remove(tag);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int percent) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted without the pending check, so progress can arrive after
                        // cancelAll.
                        listener.onProgress(percent);
                    }
                });
            }

            @Override
            public void onUploadProgress(int percent) {

            }

            @Override
            public void onComplete() {
                // Not gated by isRequestPending, so onComplete still fires after cancelAll.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Package-private; returns false and logs a warning when the tag was never added, or has since
     * been removed or cleared.
     */
    boolean isRequestPending(Object tag) {
        if (!pendingTags.contains(tag)) {
            Log.w(logTag, "isRequestCanBeCallBack: 服务请求 tag 没有包含对应的 tag:" + tag + " 可能会导致没有触发预期的回调。如果期望有回调，请检查 tag 是否提前被移除");
            return false;
        }
        return true;
    }
}
