package com.pingan.im.imlibrary.business.p2p.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenralia.im.R;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.base.IMApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IM list screens. Subclasses look up the connection tip's views (mRlErrorTip,
 * mPbLoading, mTvShowTip, mIvTipIcon) and then call initView(); from then on the tip follows the
 * IM connection: hidden when online, "connecting" with a spinner while reconnecting, "not connected"
 * otherwise. The list is rebuilt (updateList) on every resume and when the group list arrives.
 */
public abstract class AbsBaseMessageCenterFragment extends Fragment {

    protected RelativeLayout mRlErrorTip;
    protected ProgressBar mPbLoading;
    protected TextView mTvShowTip;
    protected ImageView mIvTipIcon;
    /** System notices that go with the sessions; the IM client here sends none. */
    protected List<GotyeMessage> notificationList = new ArrayList<>();

    private final GotyeDelegate mConnectionDelegate = new GotyeDelegate() {
        @Override
        public void onLogin(int code, GotyeUser user) {
            showConnection(IMApi.getInstance().isOnline());
        }

        @Override
        public void onLogout(int code) {
            showConnection(0);
        }

        @Override
        public void onReconnecting(int code, GotyeUser user) {
            showConnection(-1);
        }

        @Override
        public void onGetGroupList(int code, List<GotyeGroup> groups) {
            updateList();
        }
    };

    public void initView() {
        IMApi.getInstance().addListener(mConnectionDelegate);
        showConnection(IMApi.getInstance().isOnline());
    }

    protected abstract View getEmptyView();

    /** Builds the list (adapter and rows) from the current data. */
    protected abstract void initListAfterGetLastNotification();

    /** Tells the list its rows changed. */
    protected abstract void notityList();

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onDestroy() {
        IMApi.getInstance().removeListener(mConnectionDelegate);
        super.onDestroy();
    }

    protected void updateList() {
        initListAfterGetLastNotification();
        notityList();
    }

    /** 1 online, -1 reconnecting, anything else offline. */
    private void showConnection(int state) {
        mRlErrorTip.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        mPbLoading.setVisibility(state == -1 ? View.VISIBLE : View.GONE);
        mIvTipIcon.setVisibility(state == -1 ? View.GONE : View.VISIBLE);
        mTvShowTip.setText(state == -1 ? R.string.im_connecting : R.string.im_not_connected);
    }
}
