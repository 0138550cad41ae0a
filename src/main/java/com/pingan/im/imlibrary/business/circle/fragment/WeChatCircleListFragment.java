/*
 * Shows a paged list of circle groups from the server, merged with the local IM session list for
 * display. initView starts the first load and wires pull-to-refresh and load-more to autoLoadData.
 * Each response either replaces or extends mWeChatCircleList. Load-more is then turned on or off
 * by comparing the batch size with mPageSize, and notifyDataList builds or refreshes the adapter.
 * Tapping an item marks its messages read when the adapter holds it, logs a stat event, and opens
 * the chat detail route with the group and its circle id.
 */
package com.pingan.im.imlibrary.business.circle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeGroup;
import com.pingan.im.imlibrary.api.HftImApi;
import com.pingan.im.imlibrary.api.PaJsonResponseCallback;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleListBean;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleTargetBean;
import com.pingan.im.imlibrary.business.circle.activity.WeChatCircleListActivity;
import com.pingan.im.imlibrary.business.circle.adapter.WechatCircleListAdapter;
import com.pingan.im.imlibrary.business.p2p.fragment.AbsBaseMessageCenterFragment;
import com.pingan.im.imlibrary.widget.SwipeRefreshRecyclerView;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.PaHttpResponse;
import com.fenralia.im.R;
import com.projectzero.android.library.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeChatCircleListFragment extends AbsBaseMessageCenterFragment implements WechatCircleListAdapter.OnMessageItemClickListner{


	private SwipeRefreshRecyclerView mSwipeList;
	private WechatCircleListAdapter mAdapter;
	private List<WechatCircleTargetBean> mWeChatCircleList;

	/**
	 * Start index sent with each page request. It is 0 for the first load and for refresh, and it
	 * becomes the adapter item count on load-more.
	 */
	private int offset ;
	// 加載更多参数
	private boolean isloadmore;
	/**
	 * A batch shorter than this means the server has no more pages.
	 */
	private int mPageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wechat_circle_list, null);
		mRlErrorTip = view.findViewById(R.id.rl_error_tip);
		mPbLoading = view.findViewById(R.id.loading);
		mTvShowTip = view.findViewById(R.id.showText);
		mIvTipIcon = view.findViewById(R.id.error_tip_icon);
		mSwipeList = view.findViewById(R.id.swipe_chat_message_list);
		initView();
		return view;
	}

	@Override
	public void initView() {
		super.initView();
		mWeChatCircleList = new ArrayList<WechatCircleTargetBean>();
		// Load-more stays off until a response returns a full page.
		mSwipeList.setIsLoadMore(false);
		mSwipeList.setRefreshable(true);
		mSwipeList.setProgressViewOffset(false, 0, UIUtil.dip2px(getContext(), 24F));
		// offset has not been assigned yet, so it is still 0 and the first request asks for the
		// first page.
		autoLoadData(false,offset);
		mSwipeList.setSwipeRefreshListener(new SwipeRefreshRecyclerView.SwipeRefreshListener() {

			@Override
			public void onLoadMore() {
				onloadMore();

			}

			@Override
			public void onRefresh() {
				onrefresh();

			}
		});
		IMApi.getInstance().reqGroupList();
	}


	protected void onloadMore() {
		isloadmore = true;
		// The next page starts after what is shown. For example, 20 items on screen give offset
		// 20. mAdapter must already exist from an earlier successful load.
		offset =mAdapter.getItemCount();
		autoLoadData(true, offset);

	}
	protected void onrefresh() {
		autoRefresh();

	}

	private void autoRefresh() {
		isloadmore = false;
		offset =0;
		autoLoadData(false, offset);
	}



	@Override
	protected View getEmptyView() {
		return View.inflate(getContext(), R.layout.view_hftsecondary_house_empty, null);

	}


	@Override
	protected void initListAfterGetLastNotification() {
		notifyDataList(
				mWeChatCircleList,false);


	}

	@Override
	protected void notityList() {
		mSwipeList.onCompleted();

	}
	/**
	 * A null list does nothing. The empty message shows only when the list is empty and isEmpty is
	 * true. Otherwise the empty view is hidden, the adapter is created once, and later calls push
	 * the new list together with the current session list.
	 */
	private void notifyDataList(List<WechatCircleTargetBean> list,boolean isEmpty) {
		if (list != null) {
			if (list.size() <= 0 && isEmpty) {
				mSwipeList.showEmptyViewMsg(true,"这里空空如也~","",R.drawable.search_no_result);
			}else {
				mSwipeList.showEmptyView(false);
				List<GotyeChatTarget> lastList = IMApi.getInstance().getSessionList();
				if (mAdapter == null) {
					mAdapter = new WechatCircleListAdapter(getContext(), list, lastList, this);
					mSwipeList.setAdapter(mAdapter);
				} else {
					mAdapter.setData(list, lastList);
					mSwipeList.onCompleted();
				}
			}
		}
	}

	private void autoLoadData(final boolean isloadmore, final int offset) {
		mSwipeList.setRefreshing(true);
		HftImApi.getInstance().getWeChatCircleList(UserPrefs.userId,offset, new PaJsonResponseCallback<WechatCircleListBean>() {
			@Override
			public void onSuccess(int code, String msg, WechatCircleListBean bean, PaHttpResponse response) {

				if (bean!= null&& null != bean.getList()) {

					// Load-more appends the batch, while refresh swaps in the response list
					// itself.
					if (isloadmore) {
						mWeChatCircleList.addAll(bean.getList());
					} else {
						mWeChatCircleList = bean.getList();
					}
					// For example, a batch of 20 keeps load-more on, and a batch of 7 turns it
					// off.
					if (bean.getList().size() < mPageSize) {
						mSwipeList.setIsLoadMore(false);
					} else {
						mSwipeList.setIsLoadMore(true);
					}
					notifyDataList(mWeChatCircleList, true);
					// The title gets the server total only while the host is alive. The cast
					// requires this fragment to sit in WeChatCircleListActivity.
					if (getActivity() != null && !getActivity().isFinishing()) {
						((WeChatCircleListActivity)getActivity()).updateTitle(bean.getTotal());
					}
				}
			}

			@Override
			public void onFailure(int code, String msg, PaHttpException e) {
			mSwipeList.showNetWorkErr(true);
			}

			@Override
			public void onFinal() {
				super.onFinal();
				// Clears the spinner that was switched on at the start of autoLoadData.
				mSwipeList.setRefreshing(false);
			}
		});
	}

	@Override
	public void onChatRoomMessageClick(int position, String name) {
		GotyeChatTarget room = null;

		// When the adapter has a session for this row, its messages are marked read and the list
		// refreshed before navigating. Otherwise the target comes from getGotyeChatTarget.
		if (mAdapter.getItem(position) != null) {
			IMApi.getInstance().markMessagesAsRead(mAdapter.getItem(position), true);
			updateList();
			room = mAdapter.getItem(position);
		} else {
			room = mAdapter.getGotyeChatTarget(position);
		}
		if (room != null) {
			// The circle id is read from mWeChatCircleList at the same position. It goes both to
			// the stat event and to the route extra.
			long wechatid =mWeChatCircleList.get(position).getGroup_id();
			HashMap<String,String> hftMap = new HashMap<>();
			hftMap.put("group_id",wechatid+"");
			StatHelper.onEvent("MEMBER_CLICK_IM_XQ", hftMap);

			// Passing type "2" keeps ChatPageActivity from deriving the type from a user name. The
			// room is cast to GotyeGroup for the serializable extra.
			ARouter.getInstance()
					.build("/view/chatDetail")
					.withString("type", "2")
					.withString("group_name", name)
					.withSerializable("room",(GotyeGroup)room)
					.withLong("wechat_circle_id", wechatid)
					.greenChannel().navigation();
		}
	}


	// Maps the user name prefix to the chat user type
	private String checkHftuser(String name){
		// contains matches anywhere in the name, not only at the start, so "x_hf_1" gives "3". A
		// null name throws.
		if(name.contains("hft_"))
			return "4";
		if(name.contains("hf_"))
			return "3";
		return "";
	}
}
