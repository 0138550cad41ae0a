/*
 * Specializes the abstract chat page for single and group chats. onCreateView reads the chat type,
 * an agent house record and an unread count from the arguments before the base view is built. The
 * class then gives the base class a presenter, a lazily created adapter, icon setups and dialog
 * hooks, and most of them call the hosting title activity. Single house beans are sent straight to
 * the open user or group. Lists of second-hand house items are merged into one multi-house bean
 * and shown in a non-cancelable dialog fragment. A later EventBus event with the confirm action
 * carries the bean to send, so the fragment is registered from onCreate to onDestroy.
 */
package com.pingan.im.imlibrary.business.p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.EventBaseBean.EventActionBean;
import com.pingan.im.imlibrary.base.BaseHftTitleActivity;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.IMAddressBean;
import com.pingan.im.imlibrary.business.bean.IMEsfInfoBean;
import com.pingan.im.imlibrary.business.bean.IMEsfMsgBean;
import com.pingan.im.imlibrary.business.bean.IMHouseInfoBean;
import com.pingan.im.imlibrary.business.p2p.ChatPagePresenterImpl;
import com.pingan.im.imlibrary.business.p2p.adapter.HfTChatPageAdapter;
import com.pingan.im.imlibrary.business.p2p.adapter.LibAbsChatPageAdapter;
import com.pingan.im.imlibrary.business.p2p.bean.EsfHouseListItemBean;
import com.pingan.im.imlibrary.business.p2p.presenter.IChatPagePresenter;
import com.fenralia.im.R;
import com.projectzero.android.library.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * this is a fragment for IM chatpage.
 *
 */
@SuppressLint("ValidFragment")
public class ChatPageFragment extends AbsBaseChatPageFragment {

    private static final int STATUS_ONLINE = 1;

    /**
     * Set in onCreate by casting the host, so any host that is not a BaseHftTitleActivity fails
     * there with a ClassCastException.
     */
    private BaseHftTitleActivity activity;

    /**
     * Created for the first house list and reused afterwards; later lists only replace its message
     * bean.
     */
    private ImEsfListFragment imEsfListFragment;

    /**
     * Filled lazily by getChatPageAdapter; aftergetMessage and onHouseLinkClick use it directly
     * and assume it already exists.
     */
    HfTChatPageAdapter mAdapter;

    private ChatCustomTopFragment mCustomTopFragment;
    /**
     * Read from the arguments in onCreateView: "3" adds the custom top fragment and "4" appends
     * the house card to the message list.
     */
    String type;
    /**
     * Parcelable read under the key "hoseInfo"; when it is null no house card is appended.
     */
    IMHouseInfoBean agentHouseInfo;
    int unreadMessageCount;

    /**
     * Width and height for every input bar icon; TextView.setWidth and setHeight take pixels, so
     * this is 50 px at any density.
     */
    private final int tvDefaultSize = 50;

    private long wechatCircleId;

    /**
     * chatType goes to the base class; wechatCircleId is kept only to hand to the adapter.
     */
    public ChatPageFragment(int chatType, long wechatCircleId) {
        super(chatType);
        this.wechatCircleId = wechatCircleId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent receives send confirmations only
        // while the fragment exists.
        EventBus.getDefault().register(this);
        activity = (BaseHftTitleActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    protected void initCustomFrameLayoutView(int customFrameLayoutId) {
        // type is only filled in onCreateView, so this hook works only when invoked after that;
        // only a type "3" single chat gets the header.
        if (!type.equals("3") || chatUser == null) {
            return;
        }

        Bundle arguments = new Bundle();
        mCustomTopFragment = new ChatCustomTopFragment();
        // The header fragment gets the chat user under "sender".
        arguments.putSerializable("sender", chatUser);
        mCustomTopFragment.setArguments(arguments);
        FragmentTransaction customFrameTransaction = getChildFragmentManager().beginTransaction();
        customFrameTransaction.add(customFrameLayoutId, mCustomTopFragment);
        // Allowing state loss keeps the commit from throwing after the state is saved; the header
        // is then missing after a restore.
        customFrameTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void aftergetMessage() {
        // 在消息列表底部显示房源信息
        if (null != agentHouseInfo && type.equals("4")) {
            // The house bean is serialized to JSON and wrapped as a user-data message, addressed
            // to the user when chatType is 0 and to the group otherwise; here it is only added to
            // the adapter.
            String houseInfo = JsonUtil.toJSONString(agentHouseInfo);
            GotyeMessage msg = GotyeMessage.createUserDataMessage((chatType == 0) ? chatUser : chatGroup, houseInfo.getBytes(), houseInfo.getBytes().length);
            mAdapter.addMsgToBottom(msg);
        }
    }

    @Override
    protected View getMoreLayout() {
        View moreLayout = activity.getLayoutInflater().inflate(R.layout.lib_layout_chat_more_type_hft, null);

        TextView cameraIv = moreLayout.findViewById(R.id.to_camera);
        TextView galleryIv = moreLayout.findViewById(R.id.to_gallery);
        // The buttons are icon-font TextViews whose text picks the glyph: to_camera shows the
        // photo glyph and calls takeCamera, to_gallery shows the smile glyph and calls takePic.
        cameraIv.setText(R.string.ic_im_photo);
        galleryIv.setText(R.string.ic_smile);

        galleryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePic();
            }
        });
        cameraIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCamera();
            }
        });
        return moreLayout;
    }

    @Override
    protected void stopRefreshAndShowDialog() {
    }

    @Override
    protected void showLoadingDialog() {
        if(activity != null){
            activity.showLoadingProgress();
        }
    }

    @Override
    protected void setTitle(String targetName) {

    }

    @Override
    protected void showDialog(String title, String dialogContent, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Confirm and cancel labels are fixed; leftListener and rightListener are passed in the
        // same order as those labels.
        activity.showCustomDialog(title, dialogContent, "确定", "取消", leftListener, rightListener);
    }

    @Override
    protected void closeDialog() {
        if(activity != null){
            activity.closeCustomDialog();
        }
    }

    @Override
    protected void closeLoadingDialog() {
        if(activity != null){
            activity.closeLoadingProgress();
        }
    }

    @Override
    protected IChatPagePresenter getChatPagePresenterImpl() {
        return new ChatPagePresenterImpl(activity);
    }

    /**
     * Each icon hook replaces the glyph text of the given TextView and resets its size to
     * tvDefaultSize.
     */
    @Override
    protected void handlerSendTextIcon(TextView audioOrTextSwitchIv) {
        audioOrTextSwitchIv.setText(R.string.ic_im_keyboard);
        audioOrTextSwitchIv.setWidth(tvDefaultSize);
        audioOrTextSwitchIv.setHeight(tvDefaultSize);
    }

    @Override
    protected void handlerNotmalIcon(TextView audioOrTextSwitchIv) {
        audioOrTextSwitchIv.setText(R.string.ic_im_face);
        audioOrTextSwitchIv.setWidth(tvDefaultSize);
        audioOrTextSwitchIv.setHeight(tvDefaultSize);
    }

    @Override
    protected void handlerEmotionsIcon(TextView emojiconIv) {
        emojiconIv.setText(R.string.ic_im_face);
        emojiconIv.setWidth(tvDefaultSize);
        emojiconIv.setHeight(tvDefaultSize);
    }

    @Override
    protected void handlerMoreTypeIcon(TextView moreTypeIcon) {
        moreTypeIcon.setText(R.string.ic_im_more);
        moreTypeIcon.setWidth(tvDefaultSize);
        moreTypeIcon.setHeight(tvDefaultSize);
    }

    @Override
    protected void handlerSendVoiceIcon(TextView audioOrTextSwitchIv) {
        audioOrTextSwitchIv.setText(R.string.ic_im_voice2);
        audioOrTextSwitchIv.setWidth(tvDefaultSize);
        audioOrTextSwitchIv.setHeight(tvDefaultSize);
    }

    @Override
    protected LibAbsChatPageAdapter getChatPageAdapter() {
        // this is passed three times, as the fragment and as both listener types the adapter
        // needs.
        if (mAdapter == null)
            mAdapter = new HfTChatPageAdapter(this, new ArrayList<GotyeMessage>(), wechatCircleId, this, this);
        return mAdapter;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onHouseClick(IMHouseInfoBean houseInfo) {
        // The id is parsed as an int below, so an empty id returns early; a non-numeric id would
        // still throw NumberFormatException.
        if (null == houseInfo || TextUtils.isEmpty(houseInfo.getId())) {
            return;
        }
        // Message type "2" opens nothing; every other type, null included, opens the second-hand
        // house detail route with the numeric id.
        if (!"2".equals(houseInfo.getHouseMsgType())) {
            ARouter.getInstance().build("/view/secondHandHouseDetailVC")
                    .withInt("iHouseID", Integer.parseInt(houseInfo.getId()))
                    .withBoolean("identifyType", false)
                    .navigation();
        }
    }

    @Override
    public void onAddressClick(IMAddressBean addressInfo) {
        Toast.makeText(activity, "this is AddressInfo Click", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChatTargetHeadClick() {
        if ("4".equals(type)) {

        }
    }

    @Override
    public void onHouseLinkClick(IMHouseInfoBean houseInfo, int position) {
        // Removes the link card at position, then sends the real house message; chatUser's name is
        // read, so this path serves single chats.
        mAdapter.deleteMessage(position);
        sendHouseMessage(houseInfo, chatUser.getName());
    }

    @Override
    public void sendHouseMessage(Object datas, String chatTarget) {

        // Sends only when chatTarget is the open conversation: the user's name, or the group id as
        // decimal text, e.g. group 1024 matches "1024"; other targets and non-house objects are
        // ignored.
        if(datas instanceof IMHouseInfoBean){
            if((null != chatUser && chatTarget.equals(chatUser.getName()))
                    || null != chatGroup && String.valueOf(chatGroup.getGroupID()).equals(chatTarget)){
                sendHouseInfoMessage((IMHouseInfoBean)datas);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read before super.onCreateView so that the base view setup already sees
        // type, house info and unread count.
        type = super.getArguments().getString("type");
        agentHouseInfo = super.getArguments().getParcelable("hoseInfo");
        unreadMessageCount = super.getArguments().getInt("unreadMessageCount");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void sendEsfHouseMessage(Object datas, String chatTarget) {
        // instanceof already excludes null; list elements are cast to EsfHouseListItemBean only
        // when combineMsgData reads them.
        if (null != datas && datas instanceof ArrayList) {
            IMEsfMsgBean houseMsgBean = combineMsgData((ArrayList<EsfHouseListItemBean>) datas);
            if (null != houseMsgBean) {
                if (imEsfListFragment == null) {
                    imEsfListFragment = ImEsfListFragment.newInstance(houseMsgBean);
                    imEsfListFragment.setCancelable(false);
                    imEsfListFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                } else {
                    imEsfListFragment.setHouseMsgBean(houseMsgBean);
                }
                FragmentTransaction customFrameTransaction = getChildFragmentManager().beginTransaction();
                // Added as a dialog with the tag "houseList" and no container; allowing state loss
                // avoids an exception after the state is saved.
                customFrameTransaction.add(imEsfListFragment, "houseList");
                customFrameTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns null for a null or empty list, so no dialog opens; otherwise it builds one info bean
     * per item, each with resource type 1, inside a bean of message type 5.
     */
    private IMEsfMsgBean combineMsgData(ArrayList<EsfHouseListItemBean> listItems) {
        IMEsfMsgBean msgBean = null;
        if (null != listItems && !listItems.isEmpty()) {
            msgBean = new IMEsfMsgBean();
            ArrayList<IMEsfInfoBean> esfInfoBeans = new ArrayList<>();
            for (EsfHouseListItemBean item : listItems) {
                IMEsfInfoBean esfInfo = new IMEsfInfoBean();
                esfInfo.setArea(item.getHousing_area());
                esfInfo.setCurrentFloor(item.getCurrent_floor());
                esfInfo.setHouseID(String.valueOf(item.getHouse_id()));
                esfInfo.setHouseType(item.getLayout());
                esfInfo.setImgUrl(item.getRoom_pic());
                esfInfo.setRoomNo(item.getRoom_location());
                esfInfo.setResourceType(1);
                esfInfo.setTotalPrice(item.getTotal_price());
                esfInfo.setTotalPriceUnit(item.getTotal_price_unit());
                esfInfo.setTotalFloor(String.valueOf(item.getTotal_floor()));
                // Name "Garden" with location "3-201" gives "Garden（3-201）" with full-width
                // brackets; an empty location gives just the name.
                if (TextUtils.isEmpty(item.getRoom_location())) {
                    esfInfo.setTitle(item.getXq_name());
                } else {
                    esfInfo.setTitle(item.getXq_name() + "（" + item.getRoom_location() + "）");
                }
                esfInfoBeans.add(esfInfo);
            }

            msgBean.setMsgType(5);
            msgBean.setList(esfInfoBeans);
        }

        return msgBean;
    }

    @Subscribe
    public void onEvent(EventActionBean actionBean) {
        // Sends the confirmed multi-house bean, then records its ids; obj must be an IMEsfMsgBean
        // or the cast throws ClassCastException.
        if (null != actionBean && actionBean.getAction() == "ACTION_SEND_IM_ESF_HOUSE_MESSAGE_CONFIRM"
                && null != actionBean.obj) {
            IMEsfMsgBean esfMsgBean = (IMEsfMsgBean) actionBean.obj;
            sendEsfHouseInfoMessage(esfMsgBean);
            recordHouseInfo(esfMsgBean);
        }
    }

    /**
     * Joins the house ids with commas and collects agent, both chat ids and the ids in a parameter
     * map; it needs chatUser, so group chats skip it.
     */
    private void recordHouseInfo(IMEsfMsgBean esfMsgBean) {
        if (chatUser != null) {
            StringBuilder houseIds = new StringBuilder("");
            ArrayList<IMEsfInfoBean> list = esfMsgBean.getList();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // Only the last id gets no comma, e.g. ids 11, 12, 13 give "11,12,13".
                    if (i == list.size() - 1) {
                        houseIds.append(list.get(i).getHouseID());
                    } else {
                        houseIds.append(list.get(i).getHouseID()).append(",");
                    }
                }
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("agent_id", activity.getCurrentUserId());
            params.put("agent_chat_id", IMApi.getInstance().getLoginUser().getName());
            params.put("customer_chat_id", chatUser.getName());
            params.put("house_ids", houseIds.toString());
        }
    }
}
