/*
 * Sends the IM screens' HTTP requests to the IM server and hands each result to a callback on the
 * main thread. Every request goes through one shared OkHttpClient and is queued asynchronously.
 * JSON calls all go through send, which parses the {code, msg, data} reply on OkHttp's thread,
 * builds data as the callback's type argument, and then posts onSuccess or onFailure followed by
 * onFinal. Uploads follow the same pattern in UploadFileToServer. They also wrap the file body so
 * that onProgress is posted as bytes are written.
 */
package com.pingan.im.imlibrary.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.PaHttpResponse;
import com.fenralia.http.response.ResponseHeaders;
import com.pingan.im.imlibrary.api.upload.PaUploadResponseCallback;
import com.pingan.im.imlibrary.api.upload.UploadResult;
import com.pingan.im.imlibrary.business.bean.IMMobileBean;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleListBean;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Client of the IM library's server (base URL from Config). Replies are {code, msg, data}; the
 * callbacks run on the main thread.
 */
public class HftImApi {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HftImApi instance;

    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every Runnable passed to post runs on the UI thread whichever
     * thread calls post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The method is synchronized, so two threads calling it first at the same moment cannot create
     * two instances.
     */
    public static synchronized HftImApi getInstance() {
        if (instance == null) {
            instance = new HftImApi();
        }
        return instance;
    }

    /**
     * Uploads a file as the multipart part "name"; the server answers with its key and extension.
     */
    public void UploadFileToServer(int type, String name, File file, final PaUploadResponseCallback callback) {
        // The form has two parts: "type", and the file under the caller's part name with its own
        // file name and a generic binary type. The file part goes through progressBody, so
        // progress is reported while the request body is written.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart(name, file.getName(), progressBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), callback))
                .build();
        // The upload does not use send, because its callback takes the raw body and an
        // UploadResult rather than a generic data type.
        client.newCall(new Request.Builder().url(url("im/upload").build()).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport error reports status -1 and the exception text as content,
                        // followed by onFinal.
                        callback.onFailure(-1, e.toString(), new PaHttpException("网络连接失败", e));
                        callback.onFinal();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int status = response.code();
                // string() reads the whole body and closes it. It runs here on OkHttp's thread,
                // before posting, so no network read happens on the main thread.
                final String text = response.body().string();
                final ResponseHeaders headers = new ResponseHeaders(response.headers());
                final JSONObject json = parse(text);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // fastjson's getIntValue yields 0 for a missing "code", so a JSON object
                        // without one also counts as success.
                        if (json != null && json.getIntValue("code") == 0) {
                            callback.onSuccess(status, text, json.getObject("data", UploadResult.class), headers);
                        } else {
                            // When the body is not a JSON object, the message falls back to the
                            // HTTP status, for example "HTTP 502".
                            String msg = json == null ? "HTTP " + status : json.getString("msg");
                            callback.onFailure(status, text, new PaHttpException(msg, null));
                        }
                        callback.onFinal();
                    }
                });
            }
        });
    }

    /** The circles among the given IM group ids (comma separated) that the user belongs to. */
    public void getWeChatCircleList(String imGroupIds, String userId, PaJsonResponseCallback<WechatCircleListBean> callback) {
        get(url("im/wechatCircle/list").addQueryParameter("user_id", userId).addQueryParameter("im_group_ids", imGroupIds), callback);
    }

    /** One page (20) of the user's circles, starting at offset. */
    public void getWeChatCircleList(String userId, int offset, PaJsonResponseCallback<WechatCircleListBean> callback) {
        get(url("im/wechatCircle/list").addQueryParameter("user_id", userId).addQueryParameter("offset", String.valueOf(offset)), callback);
    }

    /** The 400 number to dial for a chat partner in a city, or why there is none. */
    public void get400MobileByChatId(String cityId, String chatId, PaJsonResponseCallback<IMMobileBean> callback) {
        get(url("im/mobile400").addQueryParameter("city_id", cityId).addQueryParameter("chat_id", chatId), callback);
    }

    /** Counts a call made to a chat partner. */
    public void postIMPhoneCount(String chatId, PaJsonResponseCallback<IMMobileBean> callback) {
        send(new Request.Builder().url(url("im/phoneCount").build())
                .post(new FormBody.Builder().add("chat_id", chatId).build()).build(), callback);
    }

    /**
     * Appends the path to the configured base URL; HttpUrl.get throws if the combined string is
     * not a valid http(s) URL.
     */
    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(Config.getImServerUrl() + path).newBuilder();
    }

    private <T> void get(HttpUrl.Builder url, PaJsonResponseCallback<T> callback) {
        send(new Request.Builder().url(url.build()).get().build(), callback);
    }

    /**
     * Shared by every JSON call. The reply is read and parsed on OkHttp's thread, and only the
     * callback invocations are posted to the main thread.
     */
    private <T> void send(Request request, final PaJsonResponseCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures use code -1, which no HTTP status can be, so callers
                        // can tell them apart from server replies.
                        callback.onFailure(-1, "网络连接失败", new PaHttpException("网络连接失败", e));
                        callback.onFinal();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                final PaHttpResponse httpResponse = new PaHttpResponse(response.code(), new ResponseHeaders(response.headers()), text);
                final JSONObject json = parse(text);
                // "data" is converted to the callback's declared T here, off the main thread. When
                // T cannot be resolved, getDataType gives Object.class and data stays a generic
                // JSON value.
                final T data = json == null ? null : json.<T>getObject("data", callback.getDataType());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null && json.getIntValue("code") == 0) {
                            // Success always reports code 0 and the server's msg; the HTTP status
                            // is only available through httpResponse.
                            callback.onSuccess(0, json.getString("msg"), data, httpResponse);
                        } else {
                            // A non-JSON reply reports the HTTP status as its code, for example
                            // 500. A JSON reply reports the server's own non-zero code.
                            int code = json == null ? httpResponse.statusCode : json.getIntValue("code");
                            String msg = json == null ? "服务器错误" : json.getString("msg");
                            callback.onFailure(code, msg, new PaHttpException(msg, null));
                        }
                        callback.onFinal();
                    }
                });
            }
        });
    }

    /** The reply's JSON object, or null when the body is not one (e.g. an HTTP error page). */
    private static JSONObject parse(String text) {
        // Any RuntimeException from the parser becomes null, which both callers treat as "not a
        // JSON reply".
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Wraps the file's body so that the callback hears how much of it has gone out. */
    private RequestBody progressBody(final RequestBody body, final PaUploadResponseCallback callback) {
        // Type and length are passed through unchanged, so the multipart builder still sees the
        // file's real size.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The length is read once per write. For a file body it is the file size; zero or
                // unknown makes every report show 100.
                final long total = contentLength();
                // The ForwardingSink counts bytes as they pass on to OkHttp's sink. Okio.buffer in
                // front of it lets body.writeTo write in ordinary buffered chunks.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // The bytes are forwarded first, so a report is only posted for bytes the
                        // underlying sink has accepted.
                        super.write(source, byteCount);
                        sent += byteCount;
                        // sent is copied into a final local because the posted Runnable runs
                        // later, after sent may have grown again.
                        final long now = sent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The percentage is the share of bytes sent, for example 500 of
                                // 2000 bytes gives 25.
                                callback.onProgress(total > 0 ? (int) (now * 100 / total) : 100, now);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                // Without this flush the last buffered chunk would stay in the wrapper, never
                // reach the request, and never be counted.
                counting.flush();
            }
        };
    }
}
