/*
 * Robolectric tests for the message center fragment and the circle list screen, run against a
 * server started once per class. Its URL reaches the app through the ztzs.server and
 * ztzs.statsServer system properties. Before each test the IM client is reset; login then saves a
 * user to preferences, which the screens read when they build. messageCenter hosts
 * WechatCenterFragment in a plain FragmentActivity and keeps its controller in the static center
 * field, so a test can later pause and resume the host. These tests cover session rows, deletion,
 * group icons, empty and offline states, and paging, refresh and network errors in the circle
 * list.
 */
package com.pingan.im.imlibrary;

import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.im.R;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.circle.activity.WeChatCircleListActivity;
import com.pingan.im.imlibrary.business.p2p.fragment.WechatCenterFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import java.util.Map;

import standin.server.StandInServer;

/** IM sessions: the message center, the circle list and IMApi's login rule. */
@RunWith(RobolectricTestRunner.class)
public class ImSessionsTest {

    /**
     * Shared by every test in the class, started in startServer and stopped in stopServer.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // Set before any activity is built, so the app finds the server URL when it starts.
        System.setProperty("ztzs.server", server.url());
        System.setProperty("ztzs.statsServer", server.url() + "/stats");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes do not inherit this server's URL.
        System.clearProperty("ztzs.server");
        System.clearProperty("ztzs.statsServer");
    }

    @Before
    public void freshImClient() {
        // Resets the IM client before each test, because the tests here delete and add sessions.
        GotyeAPI.reset();
    }


    /**
     * Saves the user to preferences with the token "tok" plus the id, for example "tok10001".
     */
    static void login(String userId, String chatId, String um) {
        UserInfoBean user = new UserInfoBean();
        user.iUserID = userId;
        user.sToken = "tok" + userId;
        user.sChatID = chatId;
        user.sUm = um;
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    static ActivityController<FragmentActivity> center;

    static View messageCenter() {
        center = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = center.get();
        // commitNow attaches the fragment at once, and idling the looper then runs the work it
        // posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WechatCenterFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.content);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void messageCenterListsSessionsWithCircleIcons_longPressDeletes() throws Exception {
        login("10001", "hft_1001", "um1");
        View root = messageCenter();
        final ListView list = root.findViewById(R.id.chat_message_list);
        assertEquals(View.GONE, root.findViewById(R.id.rl_error_tip).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // Measuring and laying out at 480x800 creates the row views, so getChildAt returns real
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View group = list.getChildAt(0);
        assertEquals("滨江花园业主圈", text(group, R.id.tv_session_name));
        assertEquals("收到", text(group, R.id.tv_session_last_msg));
        assertEquals("2", text(group, R.id.tv_session_unread));
        // Group icons load asynchronously, so the test polls until the grid has children.
        waitFor(() -> ((GridLayout) list.getChildAt(0).findViewById(R.id.gl_session_group_icons)).getChildCount() > 0);
        GridLayout icons = list.getChildAt(0).findViewById(R.id.gl_session_group_icons);
        assertEquals(View.VISIBLE, icons.getVisibility());
        // Each icon view's tag holds the URL of the image it shows.
        assertEquals(server.url() + "/web/images/house.png", icons.getChildAt(0).getTag());

        View user = list.getChildAt(1);
        assertEquals("李先生", text(user, R.id.tv_session_name));
        // Long-pressing a session row asks for confirmation; confirming removes the session from
        // both the adapter and IMApi's session list (4 to 3).
        user.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pa_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, IMApi.getInstance().getSessionList().size());

        // a new group session: the resume asks for its circle alone, and the earlier circles keep theirs
        IMApi.getInstance().sendMessage(GotyeMessage.createTextMessage(new GotyeGroup(80004), "大家好"));
        // Pausing and resuming the host makes the fragment reload its sessions.
        center.pause().resume();
        // The fragment's map is keyed by group id as a Long, so the new group appears as 80004L
        // once its circle is fetched.
        Map<?, ?> iconMap = ReflectionHelpers.getField(center.get().getSupportFragmentManager().getFragments().get(0), "map");
        waitFor(() -> iconMap.containsKey(80004L));
        int first = 0;
        // Row order can change after the new session, so the test searches for group 80001 instead
        // of assuming a position.
        while (!new GotyeGroup(80001).equals(list.getAdapter().getItem(first))) {
            first++;
        }
        list.getAdapter().getView(first, null, list).performClick();
        // Tapping the group session opens its circle, passing circle id 501.
        assertEquals(501, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("wechat_circle_id", 0));
    }

    @Test
    public void messageCenterWithoutSessionsShowsTheEmptyView() {
        login("9", "hft_1009", "um9");
        View root = messageCenter();
        ListView list = root.findViewById(R.id.chat_message_list);
        // User 9 has no sessions, so the list is empty and its attached empty view is shown.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertNotNull(list.getEmptyView().getParent());
    }

    @Test
    public void messageCenterWithImOfflineShowsTheNotConnectedTip() {
        // No user is logged in here, so the center shows the not-connected tip.
        View root = messageCenter();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_error_tip).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.im_not_connected), text(root, R.id.showText));
    }

    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Exact 480x800 specs let the RecyclerView lay out rows at the new position, and idling
        // runs any load-more it posts.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void circleListPagesOf20_titleTotal_loadMore_refresh_networkError() throws Exception {
        login("10001", "hft_1001", "um1");
        WeChatCircleListActivity activity = Robolectric.buildActivity(WeChatCircleListActivity.class).setup().visible().get();
        final RecyclerView list = activity.findViewById(R.id.srrv_recycler);
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.srrv_swipe);
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The first page holds 20 circles, while the title shows the total of 24.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("我的微信圈(24)", text(activity.getWindow().getDecorView(), R.id.tv_page_label));
        assertEquals("unread of the circle's session", "2", text(list.getChildAt(0), R.id.tv_circle_unread));

        // Reaching position 19, the last of the first page, triggers loading the next page, which
        // brings the list to 24.
        scrollTo(list, 19);
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 24);
        scrollTo(list, 23);
        // The second page held only 4 items, fewer than 20, so reaching its end starts no further
        // load.
        assertFalse("a short page ends load-more", swipe.isRefreshing());

        // Port 1 on localhost refuses connections, so the next refresh fails.
        AppUrls.setServerUrl("http://127.0.0.1:1/");
        scrollTo(list, 0);
        // Calls the swipe layout's refresh listener directly, read from its mListener field, in
        // place of a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        final View netErr = activity.findViewById(R.id.srrv_net_err);
        waitFor(() -> netErr.getVisibility() == View.VISIBLE);

        AppUrls.setServerUrl(server.url() + "/");
        // Once the server URL is restored, tapping the error view reloads the list and hides the
        // view.
        netErr.performClick();
        waitFor(() -> !swipe.isRefreshing() && netErr.getVisibility() == View.GONE);
        // The reload starts again at the first page, so the list returns to 20 items.
        assertEquals("refresh starts again at 0", 20, list.getAdapter().getItemCount());
    }
}
