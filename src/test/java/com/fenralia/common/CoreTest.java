/*
 * Robolectric tests that drive BaseActivity's request methods against a local StandInServer,
 * started once for the class, whose two routes echo a requested code or return a non-JSON body.
 * System properties point the app's server and stats URLs at that server. Tests share the static
 * calls list, which the echo route appends to, and the UserPrefs login state. For that reason,
 * assertions on calls index from a cleared list or a recorded size, and results are awaited
 * through waitFor.
 */
package com.fenralia.common;

import static com.fenralia.ztzs.TestLooper.stat;
import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.animation.AlphaAnimation;

import com.alibaba.fastjson.JSONObject;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.common.ActivityStack;
import com.fenralia.common.network.AppServerRequest;
import com.fenralia.common.network.AppServerResponse;
import com.fenralia.common.network.ResponseCallback;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.network.EmptyRequestListener;
import com.fenralia.network.NetworkError;
import com.fenralia.network.api.ApiResponse;
import com.fenralia.ztzs.LoginActivity;
import com.fenralia.ztzs.R;
import com.fenralia.ztzs.WelcomeActivity;
import com.projectzero.android.library.DeviceInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Core services: server requests, token invalid, stats, activity stack. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    static StandInServer server;
    /**
     * Filled by the echo route on the server's thread and read by tests, so tests clear it or note
     * its size before sending.
     */
    static final List<StandInServer.Call> calls = new ArrayList<>();

    /** A request to the test route; the route answers with the code it is sent. */
    public static class EchoRequest extends AppServerRequest {
        /**
         * answer and note are sent as request parameters, as the tests read them back from
         * call.params; answer defaults to 0, the code treated as success.
         */
        public int answer;
        public String note = "a b";

        @Override
        public String getPath() {
            return "test/echo";
        }
    }

    public static class BrokenRequest extends EchoRequest {
        @Override
        public String getPath() {
            return "test/broken";
        }
    }

    public static class SlowRequest extends EchoRequest {
        /**
         * The presence of the slow parameter makes the echo route sleep 300 ms before replying.
         */
        public String slow = "1";
    }

    /**
     * Records listener callbacks as strings in order and keeps the last NetworkError, so a test
     * can compare the whole sequence with one assertEquals.
     */
    static class Recorder extends EmptyRequestListener<ApiResponse> {
        final List<String> events = new ArrayList<>();
        NetworkError error;

        @Override public void onSuccess(ApiResponse r) { events.add("success " + r.msg); }
        @Override public void onStatusError(ApiResponse r) { events.add("status " + r.code); }
        @Override public void onFail(NetworkError e) { error = e; events.add("fail"); }
        @Override public void onComplete() { events.add("complete"); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        server.route("/test/broken", call -> {
            // Answers 500 when the answer parameter is "500" and 200 otherwise; either way the
            // body is plain text that cannot be parsed as JSON.
            StandInServer.send(call.exchange, "500".equals(call.params.get("answer")) ? 500 : 200, "text/plain", "not json".getBytes());
            return null;
        });
        server.route("/test/echo", call -> {
            calls.add(call);
            if (call.params.containsKey("slow")) {
                try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            }
            int code = Integer.parseInt(call.params.get("answer"));
            // Replies with the requested code and the message "signed" when server.signed accepts
            // the call; tests expect that word in success text and toasts.
            return StandInServer.reply(code, server.signed(call) ? "signed" : "unsigned", null);
        });
        System.setProperty("ztzs.server", server.url());
        System.setProperty("ztzs.statsServer", server.url() + "/stats");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("ztzs.server");
        System.clearProperty("ztzs.statsServer");
    }


    /**
     * Saves a user with id "7", a token and an um, so later requests carry the token header and
     * the iUserID parameter.
     */
    static void login(String token) {
        UserInfoBean user = new UserInfoBean();
        user.iUserID = "7";
        user.sToken = token;
        user.sUm = "um7";
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void signedPostAndGetReachTheServer_codeDecidesSuccessOrToastedStatusError() throws Exception {
        login("tok");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Recorder post = new Recorder();
        calls.clear();
        activity.postRequest(new EchoRequest(), ApiResponse.class, post);
        // postRequest must attach the loading view before returning, since it is checked at once
        // here and expected gone after complete.
        assertNotNull("loading shows", activity.findViewById(R.id.loading_view_progress_bar));
        waitFor(() -> post.events.contains("complete"));
        assertEquals("[success signed, complete]", post.events.toString());
        assertNull("loading is gone", activity.findViewById(R.id.loading_view_progress_bar));
        StandInServer.Call call = calls.get(0);
        assertEquals("POST", call.exchange.getRequestMethod());
        assertEquals("tok", call.header("token"));
        assertEquals(DeviceInfo.UniqueId, call.header("app-deviceID"));
        assertEquals("a b", call.params.get("note"));
        assertEquals("7", call.params.get("iUserID"));

        EchoRequest failing = new EchoRequest();
        failing.answer = 5;
        Recorder get = new Recorder();
        activity.getRequest(failing, ApiResponse.class, get);
        waitFor(() -> get.events.contains("complete"));
        // A non-zero code goes to onStatusError with that code and still ends in complete, and the
        // server's message is toasted.
        assertEquals("[status 5, complete]", get.events.toString());
        assertEquals("GET", calls.get(1).exchange.getRequestMethod());
        assertEquals("signed", ShadowToast.getTextOfLatestToast());

        // a ResponseCallback handles code 0 as success, a status error not
        List<String> handled = new ArrayList<>();
        ResponseCallback<AppServerResponse> callback = new ResponseCallback<AppServerResponse>() {
            @Override public void handleSuccess(AppServerResponse r) { handled.add("success " + r.code); }
            @Override public void onComplete() { handled.add("complete"); }
        };
        activity.getRequest(failing, AppServerResponse.class, callback);
        waitFor(() -> handled.contains("complete"));
        activity.postRequest(new EchoRequest(), AppServerResponse.class, callback);
        waitFor(() -> handled.size() == 3);
        // The code-5 call yields only complete because a ResponseCallback does not pass status
        // errors to handleSuccess; the code-0 call adds success 0 and complete, giving three
        // entries.
        assertEquals("[complete, success 0, complete]", handled.toString());
    }

    @Test
    public void refusedConnectionIsErrorType1AndToasted() throws Exception {
        // Port 1 on the loopback address refuses the connection, producing the connection-failure
        // message that is also toasted.
        com.fenralia.common.common.AppUrls.setServerUrl("http://127.0.0.1:1/");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Recorder listener = new Recorder();
        activity.postRequest(new EchoRequest(), ApiResponse.class, listener);
        waitFor(() -> listener.events.contains("complete"));
        assertEquals("网络连接失败，请检查网络", listener.error.getErrorMessage());
        assertEquals(listener.error.getErrorMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsAfterDestroyAreDropped_andAnimationsDelayResults() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        Recorder late = new Recorder();
        EchoRequest slow = new SlowRequest();
        controller.get().postRequest(slow, ApiResponse.class, late);
        // The activity is destroyed while the slow request is still sleeping on the server; after
        // the reply and a main-looper idle, the listener must not have seen success.
        controller.pause().stop().destroy();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(late.events.contains("success signed"));

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        // A running animation makes the activity hold results: after the reply and a short idle no
        // success is seen, and only advancing the looper by the animation's 500 ms delivers it.
        activity.onAnimationStart(animation);
        Recorder held = new Recorder();
        int before = calls.size();
        activity.postRequest(new EchoRequest(), ApiResponse.class, held);
        waitFor(() -> calls.size() > before && held.events.contains("complete"));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("held during the animation", held.events.contains("success signed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(held.events.contains("success signed"));
    }

    @Test
    public void launchParamsPageIdsReferAndEventsReachTheStatsServer() throws Exception {
        // Before any launch parameters are seen, getUuid returns the device id.
        assertEquals("falls back to the device id", DeviceInfo.DeviceID, StatHelper.getUuid(RuntimeEnvironment.getApplication()));
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
        // The extra carries a deep link whose query parameters h5_referer, hf_uuid and action must
        // show up in the stats records, with hf_uuid also becoming the uuid.
        Intent intent = new Intent().putExtra("NTeRQWvye18AkPd6G", "ztzs://view/x?h5_referer=home&hf_uuid=U1&action=share");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        StatHelper.onEventPa("LOGIN_SHOWN");
        login.pause();
        // Pausing the login screen ends its page; the welcome page shown before it gives
        // refer_page_id Android_1001 to the login page's start record and to the event.
        JSONObject end = waitFor(() -> stat(server, "page_end", "LoginActivity"));
        assertEquals("Android_1002", end.getString("page_id"));
        assertEquals("home", end.getString("h5_referer"));
        assertEquals("share", end.getString("action"));
        assertEquals("U1", end.getString("hf_uuid"));
        JSONObject start = stat(server, "page_start", "LoginActivity");
        assertEquals("Android_1002", start.getString("page_id"));
        assertEquals("Android_1001", start.getString("refer_page_id"));
        JSONObject event = stat(server, "event", "LOGIN_SHOWN");
        assertEquals("Android_1001", event.getString("refer_page_id"));
        assertEquals("U1", event.getString("uuid"));
        assertEquals("U1", StatHelper.getUuid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void activityStackTracksCreatedActivities() {
        ActivityStack stack = ActivityStack.getInstance();
        stack.finishAll();
        // Each created activity joins the stack, so the last one built is on top, and finishing
        // the top leaves the earlier one as top.
        Activity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertSame(second, stack.getTopActivity());
        stack.finishTopActivity();
        assertTrue(second.isFinishing());
        assertSame(first, stack.getTopActivity());
        stack.finishAll();
        assertTrue(first.isFinishing());
        assertEquals(0, stack.getActivityCount());
    }

    @Test
    public void httpErrorIsType2_unparsableBodyIsType4_nullFieldsAreNotSent() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BrokenRequest serverError = new BrokenRequest();
        serverError.answer = 500;
        Recorder status = new Recorder();
        activity.postRequest(serverError, ApiResponse.class, status);
        waitFor(() -> status.events.contains("complete"));
        // An HTTP 500 gives the server-error message, while a 200 whose body is not JSON gives the
        // parse-failure message.
        assertEquals("服务器异常，请稍后再试", status.error.getErrorMessage());
        Recorder parse = new Recorder();
        activity.postRequest(new BrokenRequest(), ApiResponse.class, parse);
        waitFor(() -> parse.events.contains("complete"));
        assertEquals("数据解析失败", parse.error.getErrorMessage());

        // With no saved user the token parameter is left out entirely, and the request still
        // succeeds.
        UserPrefs.clear();
        calls.clear();
        Recorder echo = new Recorder();
        activity.postRequest(new EchoRequest(), ApiResponse.class, echo);
        waitFor(() -> echo.events.contains("complete"));
        assertFalse(calls.get(0).params.containsKey("token"));
        assertEquals("[success signed, complete]", echo.events.toString());
    }

    @Test
    public void savingKeepsStoredValuesOfNullFields_clearWipesAndTellsObservers() {
        login("t1");
        UserInfoBean update = new UserInfoBean();
        update.sToken = "t2";
        // Saving a bean with only sToken set keeps the stored iUserID and replaces the token; init
        // reloads from storage, so the assertions read what was persisted.
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), update);
        UserPrefs.init(RuntimeEnvironment.getApplication());
        assertEquals("7", UserPrefs.getUserInfo().iUserID);
        assertEquals("t2", UserPrefs.getUserInfo().sToken);

        List<UserInfoBean> seen = new ArrayList<>();
        com.fenralia.common.user.UserInfoObserver observer = seen::add;
        com.fenralia.common.user.UserSession.getInstance().clearObservers();
        com.fenralia.common.user.UserSession.getInstance().registerObserver(observer);
        // Registering the same observer twice throws.
        assertThrows(IllegalStateException.class, () -> com.fenralia.common.user.UserSession.getInstance().registerObserver(observer));
        UserPrefs.clear();
        com.fenralia.common.user.UserSession.getInstance().clearObservers();
        // clear notified the observer exactly once, with null, before the observers were removed.
        assertEquals(java.util.Collections.singletonList(null), seen);
        UserPrefs.init(RuntimeEnvironment.getApplication());
        assertNull(UserPrefs.getUserInfo());
    }
}
