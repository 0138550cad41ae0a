/*
 * Robolectric tests that drive the IM chat page from end to end. Before each test, a local HTTP
 * server starts and the app's and statistics SDK's base URLs point at it. The in-process IM client
 * is reset so it reloads its seeded users, groups and messages, and a logged-in agent is saved in
 * the user prefs before any screen opens. Screens open the way the app opens them: through an
 * ARouter postcard, or through a tap in the message center or circle list whose started intent is
 * then built into a ChatPageActivity. Assertions read the message list adapter, the IM client's
 * stored messages, started intents, dialogs, toasts and what the server records.
 */
package com.pingan.im.imlibrary.business.p2p.activity;

import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.im.R;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.business.circle.activity.WeChatCircleListActivity;
import com.pingan.im.imlibrary.business.p2p.bean.EsfHouseListItemBean;
import com.pingan.im.imlibrary.business.p2p.fragment.WechatCenterFragment;
import com.pingan.im.imlibrary.widget.PADialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The IM chat page, opened through its route as the message center and circle list open it. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

    /**
     * The customer most tests chat with; stored() reads the conversation with this user, so it
     * must be the same user passed in the postcard.
     */
    private static final GotyeUser CUSTOMER = new GotyeUser("hf_2003");

    private StandInServer server;
    private Application app;

    /**
     * The server starts first because both base URLs are built from its address. The agent's chat
     * id "hft_1003" is the name the sending test expects as the sender of new messages.
     */
    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        AppUrls.setServerUrl(server.url() + "/");
        StatisProxy.setServerUrl(server.url() + "/stats");
        // Dropping the IM singleton makes the next getInstance reread the data file, so messages
        // sent by one test never show up in another test's row counts, such as the 14 seeded rows.
        GotyeAPI.reset();
        app = RuntimeEnvironment.getApplication();
        UserInfoBean agent = new UserInfoBean();
        agent.iUserID = "1003";
        agent.sToken = "token-1003";
        agent.sChatID = "hft_1003";
        agent.cityId = "330100";
        UserPrefs.saveUserInfo(app, agent);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Under Robolectric, navigation only records the started intent; the intent is checked to
     * target ChatPageActivity and then built with setup(), which runs create, start and resume.
     */
    private ChatPageActivity open(Postcard postcard) {
        postcard.navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatPageActivity.class.getName(), intent.getComponent().getClassName());
        ChatPageActivity activity = Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
        // The IM client delivers its callbacks, such as login and detail results, through a
        // Handler on the main looper, so the looper is idled before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Casts the found view to TextView; a wrong id fails here with a ClassCastException or
     * NullPointerException rather than a clean assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the conversation oldest first, so the last element is the newest message; the list
     * is empty while no IM user is logged in.
     */
    private static List<GotyeMessage> stored() {
        return GotyeAPI.getInstance().getMessageList(CUSTOMER);
    }

    @Test
    public void customerChat_titleHistoryAndSending() throws Exception {
        ChatPageActivity activity = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("user", CUSTOMER));
        assertEquals("周先生", text(activity, R.id.tv_page_label));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_error_tip).getVisibility());

        // every seeded row with its card fields
        ListView list = activity.findViewById(R.id.lv_chat_messages);
        ListAdapter adapter = list.getAdapter();
        // View types are checked position by position in seeded order, so a change to the seeded
        // data or to the adapter's type mapping shifts every later position.
        assertEquals(14, adapter.getCount());
        int[] types = {0, 3, 9, 4, 10, 5, 11, 12, 13, 14, 15, 16, 17, 18};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        View[] rows = new View[types.length];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter inflate a fresh row each time, so these rows
            // stay usable after the list changes; rows[8] is clicked again at the end of the test.
            rows[i] = adapter.getView(i, null, list);
        }
        assertEquals("您好，我想看看滨江的房子", text(rows[0], R.id.tv_chatcontent));
        assertEquals("滨江区江南大道100号", text(rows[1], R.id.tv_address));
        assertEquals("滨江区门店", text(rows[2], R.id.tv_address));
        assertEquals(View.GONE, rows[2].findViewById(R.id.msg_status).getVisibility());
        assertEquals("滨江花园 3室2厅", text(rows[3], R.id.tv_house_title));
        assertEquals("420万", text(rows[3], R.id.tv_house_price));
        assertEquals("周先生", text(rows[3], R.id.tv_userid));
        assertEquals("城南新苑 2室1厅", text(rows[4], R.id.tv_house_title));
        assertEquals(activity.getString(R.string.receive_block_msg), text(rows[5], R.id.tv_block));
        assertEquals(activity.getString(R.string.send_cancel_block_msg), text(rows[6], R.id.tv_block));
        assertEquals("对方向你发送新的需求", text(rows[7], R.id.tv_block));
        assertEquals("西湖新村 1室1厅", text(rows[8], R.id.item_hft_secondary_resource_location_tv));
        assertEquals("180万", text(rows[8], R.id.item_hft_secondary_resource_house_price_tv));
        assertEquals("我想了解下这个房源", text(rows[9], R.id.msg_title));
        assertEquals(2, ((RecyclerView) rows[9].findViewById(R.id.recycle_view_house)).getAdapter().getItemCount());
        assertEquals(View.GONE, rows[10].findViewById(R.id.item_im_divider).getVisibility());
        assertEquals("周周结", text(rows[11], R.id.tv_title));
        assertEquals("本周签约1单", text(rows[12], R.id.tv_content));
        assertEquals("2023.11", text(rows[13], R.id.tv_time));
        // a report page gets the user's id and token only on the app server's own host
        rows[11].findViewById(R.id.root_layout).performClick();
        assertEquals("https://example.com/weekly", shadowOf(app).getNextStartedActivity().getStringExtra("_url"));
        AppUrls.setServerUrl("https://example.com/");
        rows[12].findViewById(R.id.root_layout).performClick();
        Uri sign = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("_url"));
        // Path and both query parameters are joined into one string, so a single assertion shows
        // all three on failure.
        assertEquals("/sign 1003 token-1003", sign.getPath() + " " + sign.getQueryParameter("user_id") + " " + sign.getQueryParameter("token"));
        AppUrls.setServerUrl(server.url() + "/");

        // text + send: a new row, stored in the IM client
        EditText input = activity.findViewById(R.id.et_chat_input);
        input.setText("明天上午可以");
        activity.findViewById(R.id.btn_chat_send).performClick();
        // One send adds exactly one row (14 to 15) and clears the input.
        assertEquals(15, adapter.getCount());
        assertEquals("", input.getText().toString());
        GotyeMessage sent = stored().get(stored().size() - 1);
        assertEquals("明天上午可以", sent.getText());
        assertEquals("hft_1003", sent.getSender().getName());

        // more panel -> gallery -> an image message
        activity.findViewById(R.id.tv_chat_more).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_chat_more).getVisibility());
        activity.findViewById(R.id.to_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8x8 PNG is written to the cache, so the page has a readable file; the stored
        // media file's length is later compared with this one.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file Uri to the page's result handler for the gallery
        // request, as a picker app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        GotyeMessage image = stored().get(stored().size() - 1);
        assertEquals(GotyeMessageType.GotyeMessageTypeImage, image.getType());
        assertEquals(picture.length(), new File(image.getMediaPath()).length());
        assertEquals(16, adapter.getCount());
        // The new image row is last, at position 15 of 16.
        assertEquals(7, adapter.getItemViewType(15));
        // camera: the photo file handed to the camera is sent (public DCIM in external storage, as on a device)
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        activity.findViewById(R.id.to_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result carries no data, as camera apps that were given EXTRA_OUTPUT may return; the
        // page must therefore send the file whose Uri it chose itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(stored().get(stored().size() - 1).getMediaPath().endsWith("/DCIM/Camera/" + output.getLastPathSegment()));

        // the house-detail card's send link: the card goes, a sent house card comes
        rows[8].findViewById(R.id.sent_house).performClick();
        assertEquals(17, adapter.getCount());
        assertEquals(14, adapter.getItemViewType(8));
        assertEquals(10, adapter.getItemViewType(16));
        assertEquals("西湖新村 1室1厅", text(adapter.getView(16, null, list), R.id.tv_house_title));
        assertTrue(new String(stored().get(stored().size() - 1).getUserData()).contains("西湖新村"));
    }

    @Test
    public void esfHouseList_dialogConfirmSendsTheList() throws Exception {
        ChatPageActivity activity = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("user", CUSTOMER));
        ArrayList<EsfHouseListItemBean> houses = new ArrayList<>();
        houses.add(house(11, "滨江花园", "3-101"));
        houses.add(house(12, "城南新苑", ""));
        // Calls the fragment directly with two houses for the customer; the dialog fragment
        // commits asynchronously, hence the idle before looking it up by its "houseList" tag.
        activity.chatPageFragment.sendEsfHouseMessage(houses, "hf_2003");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.chatPageFragment.getChildFragmentManager().findFragmentByTag("houseList");
        RecyclerView rows = dialog.getView().findViewById(R.id.rv_esf_houses);
        assertEquals(2, rows.getAdapter().getItemCount());
        // the title: xq_name + （room_location）, or the name alone without a location
        assertEquals("滨江花园（3-101）", text(holderView(rows, 0), R.id.tv_esf_house_title));
        assertEquals("城南新苑", text(holderView(rows, 1), R.id.tv_esf_house_title));

        dialog.getView().findViewById(R.id.btn_esf_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String data = new String(stored().get(stored().size() - 1).getUserData());
        // The data string doubles as the failure message. Only the second house's id is checked,
        // along with the message type.
        assertTrue(data, data.contains("\"msgType\":5") && data.contains("\"houseID\":\"12\""));
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_chat_messages)).getAdapter();
        // The confirmed list appears as the newest row of the chat.
        assertEquals(15, adapter.getItemViewType(adapter.getCount() - 1));
    }

    /**
     * Creates and binds a holder by hand, so the check does not depend on the RecyclerView having
     * laid out any rows; every position is bound with view type 0.
     */
    private static View holderView(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Builds a house with only the fields the dialog shows plus a fixed floor count of 18.
     */
    private static EsfHouseListItemBean house(long id, String name, String location) {
        EsfHouseListItemBean bean = new EsfHouseListItemBean();
        bean.setHouse_id(id);
        bean.setXq_name(name);
        bean.setRoom_location(location);
        bean.setTotal_floor(18);
        return bean;
    }

    @Test
    public void messageCenterTaps_openTheChatWithTheirExtras() {
        // Sets the static chat id the message center reads to another agent, "hft_1001", whose
        // sessions include user hf_2001 and group 80001.
        UserPrefs.chatId = "hft_1001";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WechatCenterFragment()).commitNow();
        ListView sessions = host.findViewById(R.id.chat_message_list);
        // Positions stay -1 when a session is missing, and getView then fails. When a session
        // appears twice, the ternaries keep the last match.
        int user = -1;
        int group = -1;
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            Object session = sessions.getAdapter().getItem(i);
            user = session.equals(new GotyeUser("hf_2001")) ? i : user;
            group = session.equals(new GotyeGroup(80001)) ? i : group;
        }
        sessions.getAdapter().getView(user, null, sessions).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("hf_2001", ((GotyeUser) intent.getSerializableExtra("user")).getName());
        assertEquals("3", intent.getStringExtra("type"));
        // The message center passes the session's unread count, which is 2 here, and type "3" for
        // a user session.
        assertEquals(2, intent.getIntExtra("unreadMessageCount", -1));
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("李先生", text(chat, R.id.tv_page_label));

        sessions.getAdapter().getView(group, null, sessions).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(80001, ((GotyeGroup) intent.getSerializableExtra("room")).getGroupID());
        assertEquals("2", intent.getStringExtra("type"));
        chat = Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
        // For a group, the page title comes from the intent's group_name extra, and the chat shows
        // that group's two messages.
        assertEquals(intent.getStringExtra("group_name"), text(chat, R.id.tv_page_label));
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_chat_messages)).getAdapter().getCount());
    }

    @Test
    public void circleListTap_opensTheGroupChatWithItsCircle() throws Exception {
        // The circle list reads this static user id; its rows load asynchronously, so waitFor
        // polls until a holder exists at position 3.
        UserPrefs.userId = "10001";
        WeChatCircleListActivity circles = Robolectric.buildActivity(WeChatCircleListActivity.class).setup().visible().get();
        final RecyclerView list = circles.findViewById(R.id.srrv_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(3));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(80004, ((GotyeGroup) intent.getSerializableExtra("room")).getGroupID());
        assertEquals("2", intent.getStringExtra("type"));
        // The tapped circle's id travels as a long extra next to the group and type "2"; 0 is the
        // default when it is absent.
        assertEquals(504, intent.getLongExtra("wechat_circle_id", 0));
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, intent).setup().get();
        assertEquals("钱江新城圈", text(chat, R.id.tv_page_label));
        // A group opened from a circle shows the right title button.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_title_right).getVisibility());
    }

    @Test
    public void customerCall_confirmDialsThe400NumberAndCountsTheCall() throws Exception {
        ChatPageActivity activity = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("user", CUSTOMER));
        activity.findViewById(R.id.tv_title_right).performClick();
        // The confirm dialog appears only after an asynchronous step, so the latest dialog is
        // polled until it is a PADialog.
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof PADialog ? ShadowDialog.getLatestDialog() : null);
        dialog.findViewById(R.id.pa_dialog_positive).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-888-0571,2003", dial.getDataString());
        // Polls until the server has recorded a call count for this customer; getInteger returns
        // null until then.
        waitFor(() -> server.data.getJSONObject("im").getJSONObject("callCounts").getInteger("hf_2003"));
    }

    @Test
    public void typeFromTheUserName_defaultNicknameAfterFiveEmptyDetails_noCallWithoutNumber() throws Exception {
        // no type: an "hft_" name is an agent (4, no call button), any other a customer (3)
        ChatPageActivity agent = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("user", new GotyeUser("hft_1002")));
        assertEquals("4", agent.type);
        assertEquals(View.GONE, agent.findViewById(R.id.tv_title_right).getVisibility());
        ChatPageActivity unknown = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("user", new GotyeUser("hf_2999")));
        assertEquals("3", unknown.type);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.tv_title_right).getVisibility());
        // hf_2999 is not in the seeded data, so its detail lookup fails and the page falls back to
        // the default nickname resource.
        assertEquals(unknown.getString(R.string.default_nick_name), text(unknown, R.id.tv_page_label));
        // can_call 0: the server's toast, no dialog
        unknown.findViewById(R.id.tv_title_right).performClick();
        assertEquals("该用户暂不支持电话联系", waitFor(() -> ShadowToast.getTextOfLatestToast()));
        // a group chat opened with the room alone: no user, so "4", titled by the group
        ChatPageActivity group = open(ARouter.getInstance().build("/view/chatDetail").withSerializable("room", new GotyeGroup(80002)));
        assertEquals("4", group.type);
        assertEquals("城南学区房圈", text(group, R.id.tv_page_label));
    }
}
