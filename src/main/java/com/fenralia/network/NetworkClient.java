/*
 * Static HTTP layer over one OkHttpClient. init has to run first, because it builds the client and
 * the tag-to-call map and stores the key and secret that startRequest passes to RequestSigner.
 * startRequest and startFileRequest build an OkHttp request tagged with its ResponseListener,
 * record the call under the caller's tag and enqueue it. OkCallback then turns the outcome into
 * onSuccess or onFail with a numbered NetworkError, followed by onComplete. The two network
 * interceptors read the listener back from the request tag to wrap bodies for progress, and cancel
 * looks the call up by the caller's tag.
 */
package com.fenralia.network;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenralia.network.api.ApiRequest;
import com.fenralia.network.api.ApiResponse;
import com.fenralia.network.api.request.HttpServerRequest;
import com.fenralia.network.progress.ProgressRequestBody;
import com.fenralia.network.progress.ProgressResponseBody;
import com.fenralia.network.sign.RequestSigner;
import com.fenralia.network.sign.SignResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkClient {

    private static OkHttpClient httpClient;
    /**
     * Values are weak references, so the map alone does not keep a call alive.
     */
    private static ConcurrentHashMap<Object, WeakReference<Call>> callsByTag;
    private static String appKey;
    private static String appSecret;

    public static void init(String appKey, String appSecret) {
        Log.v("HttpNetwork", "getInstance() called");
        // Calling init again replaces the map, so tags registered earlier can no longer be
        // cancelled through cancel.
        callsByTag = new ConcurrentHashMap<>();
        NetworkClient.appKey = appKey;
        NetworkClient.appSecret = appSecret;

        // Starts from OkHttp defaults and sets the connect, write and read timeouts to 30 seconds
        // each.
        httpClient = new OkHttpClient()

                .newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)

                // 上传/下载进度：包装响应体
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Every request built here is tagged with its ResponseListener, so the
                        // cast recovers the caller's listener for progress reports.
                        ResponseListener listener = (ResponseListener) chain.request().tag();
                        // The wrapped body is the one OkCallback later reads, so download progress
                        // is counted as the listener consumes the stream.
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                    }
                })
                // 上传/下载进度：包装请求体
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response;
                        // With no value from request.body(), the request proceeds unchanged.
                        // Otherwise it is rebuilt around a ProgressRequestBody with the same
                        // method.
                        if (request.body() == null) {
                            response = chain.proceed(request);
                        } else {
                            ResponseListener listener = (ResponseListener) chain.request().tag();
                            response = chain.proceed(request.newBuilder().method(request.method(), new ProgressRequestBody(request.body(), listener)).build());
                        }
                        return response;
                    }
                })
                .build();
    }


    /**
     * Tracks the call under tag for cancel. Another request with the same tag replaces the stored
     * entry.
     */
    static Call startFileRequest(Object tag, ApiRequest apiRequest, final ResponseListener<InputStream> listener) {

        // Downloads are a plain GET of apiRequest.getUrl(), with no signing, headers or form
        // fields.
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(apiRequest.getUrl());
        // InputStream.class makes onResponse hand over the open byte stream instead of parsing
        // JSON.
        OkCallback<InputStream> okCallback = new OkCallback<>(listener, tag, InputStream.class);
        // The listener also serves as the OkHttp request tag; the interceptors and notifyError
        // read it back from there.
        builder.tag(listener);

        Request request = builder.build();
        Call call = httpClient.newCall(request);

        // Only a weak reference is held, so a lookup may return null once the call is collected.
        // It is stored before the call starts, so OkCallback's removal when the call ends comes
        // after it.
        callsByTag.put(tag, new WeakReference<>(call));

        call.enqueue(okCallback);

        Log.d("HttpNetwork", "[[[[[[[[[[[[[[[[[[[[File request--------------------");
        Log.d("HttpNetwork", call.request().toString());
        Log.v("HttpNetwork", call.request().headers().toString());
        Log.d("HttpNetwork", "--------------------File request]]]]]]]]]]]]]]]]]]]]");
        Log.d("HttpNetwork", "");
        return call;
    }


    /**
     * Builds and enqueues a signed or plain request. An HttpServerRequest is serialised to JSON,
     * signed with appKey and appSecret, given the signature fields and its headers, and sent to
     * host address plus path; any other ApiRequest uses getUrl(). The request's public fields then
     * become form fields for POST, or its JSON properties become query parameters for GET, with
     * type compared ignoring case. Any other type throws IllegalArgumentException.
     */
    static <T> Call startRequest(String type, Object tag, Object apiRequest, Class<T> clazz, final ResponseListener<T> listener) {


        Request.Builder builder = new Request.Builder();
        String host = null;
        if (apiRequest instanceof HttpServerRequest) {
            HttpServerRequest httpServerRequest = (HttpServerRequest) apiRequest;

            // Serialised before the five signature fields are assigned below, so the signer sees
            // the values present before signing.
            String json = JSON.toJSONString(apiRequest);
            SignResult signResult = RequestSigner.sign(parseMap(json), httpServerRequest.getHostAddress(), httpServerRequest.getPath(), appKey, appSecret);
            httpServerRequest.apiKey = signResult.apiKey;
            httpServerRequest.apiSequence = signResult.apiSequence;
            httpServerRequest.time = signResult.time;
            httpServerRequest.signFuncID = signResult.signFuncID;
            httpServerRequest.signature = signResult.signature;


            Map<String, String> headers = httpServerRequest.getHeaders();
            if (headers != null) {
                Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Entries with a null key or value are skipped rather than passed to OkHttp.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            host = httpServerRequest.getHostAddress() + httpServerRequest.getPath();

        } else if (apiRequest instanceof ApiRequest) {
            host = ((ApiRequest) apiRequest).getUrl();
        } else {
            throw new IllegalArgumentException("当前网络请求库不支持" + apiRequest + "的请求类");
        }


        // Built for both methods but attached only for POST; GET takes its parameters from the
        // JSON instead.
        FormBody.Builder formBuilder = new FormBody.Builder();
        // getFields returns public fields, inherited ones included. The signature fields set above
        // are assigned from another package, so they are public and also go into the form.
        Field[] fields = apiRequest.getClass().getFields();
        for (Field field : fields) {

            try {
                Object value = field.get(apiRequest);
                if (value != null) {
                    // Null fields are left out, and carriage returns, tabs and newlines are
                    // stripped from each value, so "line1" followed by a newline and "line2" is
                    // sent as "line1line2".
                    formBuilder.add(field.getName(), value.toString().replaceAll("[\r\t\n]", ""));
                }
                Log.v("HttpNetwork", "FormBody: " + field.getName() + ":" + (value == null ? "" : value.toString().replaceAll("[\r\t\n]", "")));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        FormBody formBody = formBuilder.build();


        if (type.equalsIgnoreCase("post")) {
            builder.post(formBody);
        } else if (type.equalsIgnoreCase("get")) {
            // HttpUrl.parse returns null for a string that is not an http or https URL, in which
            // case newBuilder throws here.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(host).newBuilder();

            // GET parameters come from fastjson's serialisation of the request, not from the
            // public fields used for POST, and each value is sent as its toString.
            Map<String, Object> params = parseMap(JSON.toJSONString(apiRequest));
            for (Object key : params.keySet()) {
                urlBuilder.addQueryParameter(key.toString(), params.get(key).toString());
            }
            host = urlBuilder.build().toString();
            builder.get();
        } else {
            throw new IllegalArgumentException("当前网络请求库不支持" + type + "作为请求类型");
        }


        builder.url(host);
        OkCallback<T> okCallback = new OkCallback<>(listener, tag, clazz);
        builder.tag(listener);

        Request request = builder.build();
        Call call = httpClient.newCall(request);

        callsByTag.put(tag, new WeakReference<>(call));

        call.enqueue(okCallback);

        Log.d("HttpNetwork", "[[[[[[[[[[[[[[[[[[[[request--------------------");
        Log.v("HttpNetwork", call.request().headers().toString());
        Log.d("HttpNetwork", "--------------------request]]]]]]]]]]]]]]]]]]]]");
        Log.d("HttpNetwork", "");
        return call;
    }

    /**
     * The cast is unchecked; the keys are the JSON property names of the serialised request.
     */
    private static Map<String, Object> parseMap(String json) {
        return (Map<String, Object>) JSON.parseObject(json, Map.class);
    }


    /**
     * Does nothing if the tag is unknown or its call was removed or collected. A cancelled running
     * call is reported through onFailure, where isCanceled suppresses onFail.
     */
    static void cancel(Object tag) {
        Log.v("HttpNetwork", "cancel() called with: tag = [" + tag + "]");

        Call call = getCallByTag(tag);
        if (call != null) {
            call.cancel();
        }
    }


    private static Call getCallByTag(Object tag) {
        Log.v("HttpNetwork", "getCallByTag() called with: path = [" + tag + "]");
        WeakReference<Call> callWeakReference = callsByTag.get(tag);
        return callWeakReference == null ? null : callWeakReference.get();
    }

    /**
     * Removes the entry for tag only while it still holds this call, so a newer call started with
     * the same tag stays cancellable.
     */
    private static void removeCall(Object tag, Call call) {
        WeakReference<Call> callWeakReference = callsByTag.get(tag);
        if (callWeakReference != null && callWeakReference.get() == call) {
            // The two-argument remove drops the entry only if it still maps to this same
            // reference, so a put made between the get and the remove is not undone.
            callsByTag.remove(tag, callWeakReference);
        }
    }

    private static void notifyError(Call call, int networkErrorType) {
        Log.v("HttpNetwork", "listenerReceivedError() called with: callByUrl = [" + call.request() + "], _NetworkErrorType = [" + networkErrorType + "]");

        // Takes the listener from the request tag; the start methods set that tag to the same
        // listener OkCallback holds.
        ResponseListener listener = (ResponseListener) call.request().tag();
        listener.onFail(new NetworkError(networkErrorType));
    }


    /**
     * Holds the listener, the caller's tag for removing the map entry, and the expected result
     * class, which decides how onResponse reads the body.
     */
    private static class OkCallback<T> implements Callback {
        private final ResponseListener<T> listener;
        private final Object tag;
        private final Class<T> clzz;

        OkCallback(ResponseListener<T> listener, Object tag, Class<T> clzz) {
            this.listener = listener;
            this.tag = tag;
            this.clzz = clzz;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // 请求已被取消
            if (call.isCanceled()) {
                // A cancelled call gets no onFail, only the onComplete below.
                Log.i("HttpNetwork", "网络服务被取消:" + call.request());
            } else {

                // The exception class picks the type: ConnectException gives 1,
                // UnknownHostException 8, SocketTimeoutException 3, SSLHandshakeException 5 and
                // any other exception 99; a null e keeps the constructor's default.
                NetworkError networkError = new NetworkError();

                if (e instanceof ConnectException) {
                    networkError.setErrorType(1);
                } else if (e instanceof UnknownHostException) {
                    networkError.setErrorType(8);
                } else if (e instanceof SocketTimeoutException) {
                    networkError.setErrorType(3);
                } else if (e instanceof SSLHandshakeException) {
                    networkError.setErrorType(5);
                } else if (e != null) {
                    networkError.setErrorType(99);
                }

                listener.onFail(networkError);
                if (e != null) {
                    e.printStackTrace();
                }
            }


            // Runs for cancelled and failed calls alike, so the map entry is dropped and
            // onComplete fires even after cancel.
            removeCall(tag, call);
            listener.onComplete();


        }

        @Override
        public void onResponse(Call call, Response response) {

            // Any status outside 200 to 299 closes the response without reading it and reports
            // error type 2.
            if (!response.isSuccessful()) {
                Log.e("HttpNetwork", "requestTag:" + tag + "\n网络服务时发生服务器异常 HTTP Code:" + response.code());
                response.close();
                notifyError(call, 2);
            } else {
                if (response.body() == null) {
                    //无返回数据
                    notifyError(call, 7);
                } else {
                    try {
                        T body = null;
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            throw new NullPointerException("服务器返回数据为空");
                        }

                        Log.d("HttpNetwork", "requestTag:" + tag + "\n[[[[[[[[[[[[[[[[[[[[response--------------------");
                        // ApiResponse and its subclasses are read whole and parsed with fastjson,
                        // while InputStream hands over the unread stream. Any other class leaves
                        // body null, which HttpNetworkManager.deliverResult reports as onFail with
                        // NetworkError(6).
                        if (isApiResponse(clzz)) {
                            // string() reads the body to the end and closes it, which releases the
                            // response.
                            String json = responseBody.string();
                            Log.d("HttpNetwork", "requestTag:" + tag + "\n" + json);
                            body = JSON.parseObject(json, clzz);
                        } else if (clzz == InputStream.class) {
                            // The response is not closed here: the stream stays open when
                            // onSuccess runs, and whoever receives it has to close it, as
                            // HttpNetworkManager does for a cancelled download.
                            body = (T) responseBody.byteStream();
                        }

                        Log.d("HttpNetwork", "requestTag:" + tag + "\n--------------------response]]]]]]]]]]]]]]]]]]]]\n");
                        Log.d("HttpNetwork", "requestTag:" + tag + "\n");
                        listener.onSuccess(body);
                    } catch (Exception e) {
                        NetworkError networkError = new NetworkError(4);
                        listener.onFail(networkError);
                        e.printStackTrace();
                    }

                }
            }

            // Reached after every branch above, so onComplete comes after the success or failure
            // callback.
            removeCall(tag, call);
            listener.onComplete();

        }

        /**
         * Walks the superclass chain, so X extends Y extends ApiResponse counts; for an interface
         * or Object the chain ends at null and the result is false.
         */
        private boolean isApiResponse(Class clzz) {

            if (clzz == ApiResponse.class) {
                return true;
            }

            Class clazz = clzz.getSuperclass();
            while (clazz != null) {
                if (clazz == ApiResponse.class) {
                    return true;
                }
                clazz = clazz.getSuperclass();
            }

            return false;
        }
    }


    /**
     * 网络请求回调
     *
     * @param <T> 返回数据类型
     */
    public interface ResponseListener<T> {
        /**
         * 请求成功回调
         */
        void onSuccess(T result);

        /**
         * 请求失败回调
         */
        void onFail(NetworkError error);

        /**
         * 进度回调
         */
        void onProgress(int percent);

        /**
         * Declared for upload progress; the listeners HttpNetworkManager passes in leave it empty.
         */
        void onUploadProgress(int percent);

        /**
         * 请求结束
         */
        void onComplete();

    }
}
