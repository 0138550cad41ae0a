/*
 * Lists IM sessions and links group sessions to circle records fetched from the server. On each
 * resume it reads the session list, collects group ids not yet in the icon map and requests circle
 * data for those ids only. The response adds records to the circle list, maps each group id to its
 * image URLs and rebuilds the list. Taps mark a session read and open the chat detail route; for a
 * group the route also carries the circle id found by group id. Long presses ask for confirmation
 * and then delete a session. EventBus delivery between onCreate and onDestroy rebuilds the list
 * when a circle name changes.
 */
package com.pingan.im.imlibrary.business.p2p.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.EventBaseBean.EventActionBean;
import com.pingan.im.imlibrary.api.HftImApi;
import com.pingan.im.imlibrary.api.PaJsonResponseCallback;
import com.pingan.im.imlibrary.base.BaseUtil;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleListBean;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleTargetBean;
import com.pingan.im.imlibrary.business.p2p.adapter.AbsBaseIMMessageCenterAdapter;
import com.pingan.im.imlibrary.business.p2p.adapter.MessageCenterAdapter;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.user.UserSession;
import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.PaHttpResponse;
import com.fenralia.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WechatCenterFragment extends AbsBaseMessageCenterFragment
        implements AbsBaseIMMessageCenterAdapter.OnMessageItemListner {


    private ListView mListView;
    private AbsBaseIMMessageCenterAdapter mAdapter;
    private BaseUtil mBaseUtil;
    /**
     * Emptied in initView and grown by each response; getWeChatCircleId scans it in order.
     */
    private List<WechatCircleTargetBean> mWechatCircleList;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Stays -1 until refreshSystemNum parses the first session's info; after that it never drops
     * below 0.
     */
    int totalNum = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before initView, which needs mListView and swipeRefreshLayout;
        // mBaseUtil comes later and is only used by the long-click dialogs.
        View view = inflater.inflate(R.layout.lib_fragment_message_center, null);
        mRlErrorTip = view.findViewById(R.id.rl_error_tip);
        mPbLoading = view.findViewById(R.id.loading);
        mTvShowTip = view.findViewById(R.id.showText);
        mIvTipIcon = view.findViewById(R.id.error_tip_icon);
        swipeRefreshLayout = view.findViewById(R.id.chat_swipe_layout);
        mListView = view.findViewById(R.id.chat_message_list);
        initView();
        mBaseUtil = new BaseUtil(getActivity());
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        // A new view empties the map and circle list, so the next resume requests every group
        // again.
        map = new HashMap<>();
        mWechatCircleList = new ArrayList<>();
        View emptyView = getEmptyView();
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        // Pull-to-refresh is disabled; the colour scheme shows only if it is enabled again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    protected View getEmptyView() {
        return View.inflate(getContext(), R.layout.view_hftsecondary_house_empty, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWechatCircleList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keys are IM group ids and values the circle image URLs; a group with an entry here is not
     * requested again.
     */
    private Map<Long, List<String>> map;

    //长按聊天室弹出删除会话
    @Override
    public void onChatRoomItemLongClick(final int position) {

        if (getActivity() != null) {
            mBaseUtil.showWarningDialog(getString(R.string.delete_session), "确认删除该会话么？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Room deletion passes true and also posts the unread-count update; user
                    // deletion below passes false and posts nothing.
                    GotyeGroup group = (GotyeGroup) mAdapter.getItem(position);
                    IMApi.getInstance().deleteSession(group, true);
                    updateList();
                    //通知微信圈未读数更新
                    EventActionBean eventAction = new EventActionBean("ACTION_WECHAT_UNREAD_COUNT_UPDATE");
                    EventBus.getDefault().post(eventAction);
                    mBaseUtil.closeWarningDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaseUtil.closeWarningDialog();
                }
            });

        }

    }

    @Override
    public void onGroupIconRequested(long groupID) {

    }

    @Override
    public void onChatUserItemLongClick(final int position) {
        if (getActivity() != null) {
            mBaseUtil.showWarningDialog(getString(R.string.delete_session), "确认删除该会话？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GotyeChatTarget session = mAdapter.getItem(position);
                    IMApi.getInstance().deleteSession(session, false);
                    updateList();
                    mBaseUtil.closeWarningDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaseUtil.closeWarningDialog();
                }
            });

        }
    }

    @Override
    protected void initListAfterGetLastNotification() {
        // Sessions are reloaded from the SDK each time, and a null result becomes an empty list so
        // the adapter always has data.
        sessions = IMApi.getInstance().getSessionList();
        if (sessions == null) {
            sessions = new ArrayList<>();
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // The first call creates and attaches the adapter with the shared map; later calls only
        // swap its data.
        if (mAdapter == null) {
            mAdapter = new MessageCenterAdapter(getActivity(), this, sessions, map);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setDataList(sessions);
        }
        mAdapter.setNotificationBean(notificationList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void notityList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击聊天列表条目的方法
     *
     * @param position
     */
    @Override
    public void onChatUserMessageClick(final int position) {
        // The unread count is read before the session is marked read and is forwarded to the chat
        // page.
        final int unreadMessageCount = IMApi.getInstance().getUnreadMessageCount(mAdapter.getItem(position));
        IMApi.getInstance().markMessagesAsRead(mAdapter.getItem(position), true);
        updateList();
        StatHelper.onEventPa("MEMBER_CLICK_IMXX");
        // Only rows of view type 0 navigate; the type string comes from the user name prefix.
        if (mAdapter.getItemViewType(position) == 0) {
            GotyeChatTarget user = mAdapter.getItem(position);
            String type = checkHftUser(user.getName());
            ARouter.getInstance().build("/view/chatDetail")
                    .withSerializable("user", (GotyeUser) user)
                    .withString("type", type)
                    .withInt("unreadMessageCount", unreadMessageCount)
                    .navigation();
        }
    }

    @Override
    public void onChatRoomMessageClick(final int position, String name) {

        final int unreadMessageCount = IMApi.getInstance().getUnreadMessageCount(mAdapter.getItem(position));
        // Unlike user rows, the session is only marked read and the list refreshed when there are
        // unread messages.
        if(unreadMessageCount > 0){
            IMApi.getInstance().markMessagesAsRead(mAdapter.getItem(position), true);
            updateList();
        }

        if (mAdapter.getItemViewType(position) == 0) {
            GotyeChatTarget group = mAdapter.getItem(position);
            // Gives 0 when the circle response for this group has not arrived or had no match.
            long weChatCircleId = getWeChatCircleId(group.getId());
            ARouter.getInstance().build("/view/chatDetail")
                    .withString("type", "2")
                    .withString("group_name", name)
                    .withSerializable("room", (GotyeGroup) group)
                    .withLong("wechat_circle_id", weChatCircleId)
                    .withInt("unreadMessageCount", unreadMessageCount)
                    .navigation();
        }

    }


    /**
     * Returns the group id of the first circle whose IM group id matches, or 0 when none does.
     */
    private long getWeChatCircleId(long imGroupId) {
        for (WechatCircleTargetBean wechatCircle : mWechatCircleList) {
            if (null != wechatCircle && wechatCircle.getIm_group_id() == imGroupId) {
                return wechatCircle.getGroup_id();
            }
        }
        return 0L;
    }

    //system notification count
    public void refreshSystemNum(int msgNum) {
        // Treats the first session's info as the system notification count in decimal; msgNum is
        // subtracted with a floor of 0, e.g. "5" minus 3 gives "2" and "2" minus 3 gives "0".
        if (sessions != null && !sessions.isEmpty() && !TextUtils.isEmpty(sessions.get(0).getInfo())) {
            totalNum = Integer.valueOf(sessions.get(0).getInfo());
            totalNum = totalNum - msgNum > 0 ? totalNum - msgNum : 0;
            sessions.get(0).setInfo(String.valueOf(totalNum));
        }
    }

    /**
     * "hft_12" gives "4", "hf_12" gives "3", and any other name gives an empty string.
     */
    private String checkHftUser(String userName) {
        String type = "";
        if (userName.contains("hft_")) {
            type = "4";
        } else if (userName.contains("hf_")) {
            type = "3";
        }
        return type;
    }

    private List<GotyeChatTarget> sessions;

    /**
     * 获取微信圈列表
     */
    private void getWechatCircleList() {
        // Also refreshes the shared sessions field that initListAfterGetLastNotification replaces
        // later.
        sessions = IMApi.getInstance().getSessionList();

        StringBuffer sb = new StringBuffer();
        boolean hasNewGroups = false;

        if (null != sessions) {
            for (GotyeChatTarget session : sessions) {
                // Collects group sessions with a positive id and no map entry, e.g. unseen groups
                // 7 and 9 with group 3 already mapped give "7,9,".
                if (session.getType() == GotyeChatTargetType.GotyeChatTargetTypeGroup &&
                        session.getId() > 0 && map.get(session.getId()) == null) {
                    hasNewGroups = true;
                    sb.append(session.getId()).append(",");
                }
            }
        }

        if (hasNewGroups) {
            // Removes the trailing comma, so ids 7 and 9 give "7,9". It runs only when hasNewGroups is
            // set, so the buffer is never empty here.
            sb.deleteCharAt(sb.length() - 1);
            getWechatCircleList(sb.toString());
        }
    }

    private void getWechatCircleList(String imGroupIds) {
        // The request carries the group id list and the current session user id.
        HftImApi.getInstance().getWeChatCircleList(imGroupIds, UserSession.getInstance().getUserInfo().iUserID, new PaJsonResponseCallback<WechatCircleListBean>() {

            @Override
            public void onSuccess(int code, String msg, WechatCircleListBean wechatCircleListBean, PaHttpResponse response) {
                if (wechatCircleListBean != null && wechatCircleListBean.getList() != null) {
                    // Only groups not yet known are requested, so the response adds to the list
                    // and getWeChatCircleId still finds the circles of earlier requests.
                    mWechatCircleList.addAll(wechatCircleListBean.getList());
                    if (mWechatCircleList != null && mWechatCircleList.size() > 0) {
                        for (WechatCircleTargetBean wechatCircle : mWechatCircleList) {
                            // Circles without a positive group id or image list get no map entry,
                            // so their group is requested again on the next resume.
                            if (wechatCircle != null && wechatCircle.getIm_group_id() > 0 && null != wechatCircle.getImg_list()) {
                                List<String> list = new ArrayList<>();
                                for (int j = 0; j < wechatCircle.getImg_list().size(); j++) {
                                    list.add(wechatCircle.getImg_list().get(j));
                                }
                                map.put(wechatCircle.getIm_group_id(), list);
                            }
                            // The icon map is reassigned and the list rebuilt once per known
                            // circle, not once per response.
                            mAdapter.setIconMap(map);
                            initListAfterGetLastNotification();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, PaHttpException e) {
            }

            @Override
            public void onFinal() {
                super.onFinal();
            }
        });
    }

    @Subscribe
    public void onEvent(EventActionBean actionBean) {
        if (null != actionBean && actionBean.getAction() == "ACTION_WECHAT_NAME_UPDATE"
                && !TextUtils.isEmpty(actionBean.msg)) {
            // Asks the SDK for the group list, then rebuilds the rows from the session list as it
            // is now.
            IMApi.getInstance().reqGroupList();
            initListAfterGetLastNotification();
        }
    }

}
