/*
 * Chat detail screen for one-to-one or group chat, reached through the "/view/chatDetail" route
 * whose @Autowired fields match route extras by name. afterView reads the user or room from the
 * intent extras and settles the chat type. It then fills ChatPageFragment's arguments, sets the
 * title and right-hand button for the chat kind, and adds the fragment. A GotyeDelegate,
 * registered in afterView and removed in onDestroy, drives the connection banner. The same
 * delegate also keeps re-requesting group or user details until a name arrives.
 */
package com.pingan.im.imlibrary.business.p2p.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.api.HftImApi;
import com.pingan.im.imlibrary.api.PaJsonResponseCallback;
import com.pingan.im.imlibrary.base.BaseHftTitleActivity;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.IMHouseInfoBean;
import com.pingan.im.imlibrary.business.bean.IMMobileBean;
import com.pingan.im.imlibrary.business.p2p.fragment.ChatPageFragment;
import com.pingan.im.imlibrary.util.CommonUtil;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.PaHttpResponse;
import com.fenralia.im.R;
import com.projectzero.android.library.util.IconfontUtil;

import java.util.HashMap;

@Route(path = "/view/chatDetail")
public class ChatPageActivity extends BaseHftTitleActivity {


    private ProgressBar mPbLoading;
    private RelativeLayout mRlErrorTip;
    private TextView mTvShowTip;
    private ImageView mIvTipIcon;



    private GotyeUser chatUser;
    private GotyeGroup chatGroup;
    ChatPageFragment chatPageFragment;
    @Autowired
    String type;
    int ananzuUserId;
    @Autowired
    int unreadMessageCount ;
    @Autowired(name = "wechat_circle_id")
    long wechatCircleId;
    IMHouseInfoBean agentHouseInfo;
    @Autowired(name = "group_name")
    String groupName;
    /**
     * Shared by the group and user detail callbacks. Once it passes 5 without a usable name, a
     * default title is shown and the count resets to 0.
     */
    private int getUserDetailCount = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisProxy.onResume(this, getClass().getSimpleName());
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatisProxy.onPause(this, getClass().getSimpleName());
    }

    @Override
    protected String getPageLabel() {
        return getString(R.string.hft_unverified_tips_title);
    }

    private void initId() {
        mRlErrorTip = findViewById(R.id.rl_error_tip);
        mPbLoading = findViewById(R.id.loading);
        mTvShowTip = findViewById(R.id.showText);
        mIvTipIcon = findViewById(R.id.error_tip_icon);
        // afterView ends with setErrorTip, so the tip views must be found first.
        afterView();
    }



    private void afterView() {
        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null. "user" is set for one-to-one chat and "room" for group
        // chat, and either may be absent.
        chatUser = (GotyeUser) extras.getSerializable("user");
        chatGroup = (GotyeGroup) extras.getSerializable("room");
        // Registered before the getGroupDetail call below, so detail callbacks reach mDelegate.
        IMApi.getInstance().addListener(mDelegate);
        chatPageFragment = new ChatPageFragment(unreadMessageCount, wechatCircleId);
        Bundle bundle = new Bundle();

        bundle.putInt("userID", ananzuUserId);
        // With no type given, the user name decides: "hft_" gives "4" and any other name gives
        // "3". No user (a group chat) or a null name keeps "4".
        if (TextUtils.isEmpty(type)) {
            type ="4";
            if (chatUser != null && chatUser.getName() != null) {
                if (chatUser.getName().contains("hft_")) {
                    type = "4";
                } else {
                    type = "3";
                }
            }
        }
        bundle.putString("type", type);
        bundle.putSerializable("user", chatUser);
        bundle.putSerializable("room", chatGroup);
        bundle.putParcelable("hoseInfo", agentHouseInfo);
        chatPageFragment.setArguments(bundle);
        // Group title priority is the route's group_name, then the group's own name, then a detail
        // fetch whose returned group supplies the name.
        if (chatGroup != null) {
            if (!TextUtils.isEmpty(groupName)) {
                tvPageLabel.setText(groupName);
            } else if (!TextUtils.isEmpty(chatGroup.getGroupName())) {
                tvPageLabel.setText(chatGroup.getGroupName());
            } else {
                chatGroup = IMApi.getInstance().getGroupDetail(chatGroup,false);
                tvPageLabel.setText(chatGroup.getGroupName());
            }
            // Only a positive circle id adds the member-list button, which logs a stat event and
            // routes with the room and circle id.
            if(wechatCircleId>0){
                mRight.setVisibility(View.VISIBLE);
                IconfontUtil.setIcon(this, mRight, "#555555", 0xE714);
                mRight.setText(R.string.ic_tour);
                mRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hftMap = new HashMap<>();
                        hftMap.put("group_id",wechatCircleId+"");
                        StatHelper.onEvent("MEMBER_CLICK_IM_INFO", hftMap);
                        ARouter.getInstance()
                                .build("/view/wechatCircleMember")
                                .withSerializable("room", chatGroup)
                                .withLong("wechat_circle_id",wechatCircleId).navigation();
                    }
                });
            }else {
                mRight.setVisibility(View.GONE);
            }
        } else{
            // In one-to-one chat, type "4" hides the button, and "3" shows a call button that runs
            // callCustomer only when the user has a name.
            if ("4".equals(type)) {
                mRight.setVisibility(View.GONE);
                mRight.setText(R.string.ic_agent);
                IconfontUtil.setIcon(this, mRight, "#555555", 0xE68B);
                mRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if ("3".equals(type)) {
                mRight.setVisibility(View.VISIBLE);
                mRight.setText(R.string.ic_im_call_right);
                IconfontUtil.setIcon(this, mRight, "#555555", 0xE814);
                mRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chatUser!= null && !TextUtils.isEmpty(chatUser.getName())) {
                            callCustomer();
                        }
                    }
                });
            }else {
                mRight.setVisibility(View.GONE);
            }
        }
        // Arguments were set above, before the fragment is attached.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_wechat_main, chatPageFragment).commit();
        // Any isOnline() value other than 1 becomes 0, which shows the not-connected banner. The
        // connecting state (-1) comes only from the delegate.
        setErrorTip(IMApi.getInstance().isOnline() !=1?0:1);
    }

    /**
     * 拨打客服
     */
    void callCustomer() {

        // Asks the server for a phone number tied to this chat user in the user's city. A confirm
        // dialog appears only when can_call is 1 and the mobile is non-empty. Otherwise the
        // server's toast text is shown, and a failed request shows its message.
        HftImApi.getInstance().get400MobileByChatId(hftUserInfo.cityId,chatUser.getName(), new PaJsonResponseCallback<IMMobileBean>() {
            @Override
            public void onSuccess(int code, String msg, IMMobileBean bean, PaHttpResponse response) {
                if(bean!=null){
                    final String mobile = bean.getMobile();
                    if(bean.getCan_call()==1&&!TextUtils.isEmpty(mobile)){


                        showCustomDialog("是否确认拨打电话", "",
                                "确定", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtil.tel(ChatPageActivity.this, mobile);
                                        // The call count is posted after dialing starts.
                                        uploadCallCounts();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeCustomDialog();
                                    }
                                });


                    }else {
                        showToast(bean.getToast());
                    }
                }
            }


            @Override
            public void onFailure(int code, String msg, PaHttpException e) {
                showToast(msg);
            }
        });
    }

    void uploadCallCounts(){
        // Both callbacks are empty, so the result of the upload does not affect the screen.
        HftImApi.getInstance().postIMPhoneCount(chatUser.getName(), new PaJsonResponseCallback<IMMobileBean>() {
            @Override
            public void onSuccess(int code, String msg, IMMobileBean bean, PaHttpResponse response) {
            }


            @Override
            public void onFailure(int code, String msg, PaHttpException e) {
            }
        });
    }


    /**
     * The value 1 hides the banner. The value -1 shows "connecting" with the spinner. Any other
     * value shows "not connected" with the icon.
     */
    private void setErrorTip(int curStatus) {
        if (curStatus == 1) {
            mRlErrorTip.setVisibility(View.GONE);
        } else {
            mRlErrorTip.setVisibility(View.VISIBLE);
            if (curStatus == -1) {
                mPbLoading.setVisibility(View.VISIBLE);
                mTvShowTip.setText(getString(R.string.im_connecting));
                mIvTipIcon.setVisibility(View.GONE);
            } else {
                mPbLoading.setVisibility(View.GONE);
                mTvShowTip.setText(getString(R.string.im_not_connected));
                mIvTipIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private GotyeDelegate mDelegate = new GotyeDelegate() {
        @Override
        public void onLogin(int code, GotyeUser user) {
            setErrorTip(1);
        }

        @Override
        public void onLogout(int code) {
            setErrorTip(0);
            if (mDelegate != null) {
            }
        }

        @Override
        public void onReconnecting(int code, GotyeUser user) {
            setErrorTip(-1);
        }

        @Override
        public void onGetGroupDetail(int code, GotyeGroup group) {
            super.onGetGroupDetail(code, group);
            // Callbacks for other groups are ignored, and so are all callbacks when this is not a
            // group chat.
            if(chatGroup==null||chatGroup.getGroupID()!=group.getGroupID())
                return;
            getUserDetailCount++;
             chatGroup = group;
            // A group with a name sets the title. Otherwise the detail is requested again, up to
            // the point where the count exceeds 5 with an empty title. For example, the sixth
            // nameless callback on a blank title shows the default circle name and resets the
            // count. If the title already has text, the request is repeated instead.
            if (!TextUtils.isEmpty(group.getGroupName())) {
                tvPageLabel.setText(group.getGroupName());
            } else if(getUserDetailCount>5&&TextUtils.isEmpty(tvPageLabel.getText().toString())) {
                tvPageLabel.setText(getString(R.string.default_wechat_circle_name));
                getUserDetailCount = 0;
            }else {
                IMApi.getInstance().getGroupDetail(group,true);
            }
        }

        @Override
        public void onGetUserDetail(int code, GotyeUser user) {
            // Matches by name, so user.getName() must not be null. Callbacks arrive for any user
            // the IM client looks up.
            if(chatUser==null||!user.getName().equals(chatUser.getName()))
                return ;

            getUserDetailCount++;
            // Once the detail is loaded, the nickname becomes the title. Otherwise the same retry
            // limit of more than 5 applies, falling back to the default nickname.
            if(user.hasGotDetail()){
                tvPageLabel.setText(user.getNickname());
            }else if(getUserDetailCount>5){
                tvPageLabel.setText(getString(R.string.default_nick_name));
                getUserDetailCount = 0;
            }else {
                IMApi.getInstance().getUserDetail(user,true);
            }

        }
    };
    @Override
    public void onDestroy() {
        // The listener is removed before teardown so detail and login callbacks stop reaching this
        // screen's views.
        IMApi.getInstance().removeListener(mDelegate);
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chat_page;
    }
}
