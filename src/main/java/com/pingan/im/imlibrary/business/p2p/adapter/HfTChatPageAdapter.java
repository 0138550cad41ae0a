/*
 * Binds the app's custom chat message types (map location, house cards, house detail, second-hand
 * house lists, block notices, house intention and weekly report cards) onto the shared ViewHolder
 * for a chat list built on AbsBaseHFTChatPageAdapter. Most types come as a pair of steps. A holder
 * method finds a layout's views into holder fields. Later, a message handler parses the message's
 * user data as JSON into a bean, fills those fields and wires taps to the MessageItemClick and
 * MessageItemLongClick callbacks. The two steps must agree, since a handler can only use fields
 * its holder method set. A getDirect value of 0 selects status display and resend, and image taps
 * and weekly cards leave the list through ARouter routes.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.business.bean.IMAddressBean;
import com.pingan.im.imlibrary.business.bean.IMBlockBean;
import com.pingan.im.imlibrary.business.bean.IMEsfMsgBean;
import com.pingan.im.imlibrary.business.bean.IMHouseInfoBean;
import com.pingan.im.imlibrary.business.bean.ImWeeklyBean;
import com.pingan.im.imlibrary.business.p2p.fragment.AbsBaseChatPageFragment;
import com.pingan.im.imlibrary.util.IMUtil;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.im.R;
import com.fenralia.imagelibrary.core.ImageLoaderUtil;
import com.projectzero.android.library.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds only the context and circle id as state; the two callbacks come from the base adapter and
 * may be null, so every listener checks them before calling.
 */
public class HfTChatPageAdapter extends AbsBaseHFTChatPageAdapter {
	private Context context;
	/**
	 * Used only as the group_id parameter of weekly-card click statistics, turned into text by
	 * string concatenation.
	 */
	private long weChatCircleId;

	public HfTChatPageAdapter(AbsBaseChatPageFragment fragment, List<GotyeMessage> chatMessages,
							  long wechatCircleId, MessageItemClick messageItemClick, MessageItemLongClick messageItemLongClick) {
		super(fragment,chatMessages,messageItemClick,messageItemLongClick);
		this.weChatCircleId = wechatCircleId;
		// Taken from the fragment's activity at construction; it later resolves block-notice
		// strings and builds the house list's layout manager, so the fragment must already be
		// attached, or getActivity returns null.
		context = fragment.getActivity();
	}

	@Override
	protected void onImageClick(String url){
		// Wraps the tapped URL in a one-element list because the album route takes a list;
		// image_total_num 1 and current_image_position 1 go with that list, and the other extras
		// are fixed values passed as they stand.
		ArrayList<String> photoUrlList = new ArrayList<>();
		photoUrlList.add(url);
		ARouter.getInstance()
				.build("/view/singleAlbum")
				.withInt("type",0)
				.withInt("id",1)
				.withInt("image_total_num",1)
				.withStringArrayList("image_urls",photoUrlList)
				.withInt("current_image_position",1)
				.withInt("showsavebutton",2)
				.navigation();
	}

	@Override
	protected void handleAddressMsg(final GotyeMessage message, final ViewHolder holder, final int position) {
		// User data bytes are decoded with the platform default charset; the preview image URL is
		// built by IMUtil from the bean's latitude and longitude, and the text shows its address.
		final IMAddressBean addressData = JsonUtil.parseObject(new String(message.getUserData()), IMAddressBean.class);
		String url = IMUtil.getBaiduMapLocationUrl(addressData.getLat(),addressData.getLng());
		ImageLoaderUtil.loadImage(holder.iv, url, R.mipmap.default_avtar);
		holder.tv.setText(addressData.getAddress());

		// Status and the resend tap on the status icon are set up only when getDirect returns 0;
		// the receive address holder sets no ivStatus, which fits this branch.
		if (getDirect(message) == 0) {
			handleMessageStatus(message, holder);
			holder.ivStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageItemClick != null) {
						messageItemClick.onResendCLick(message);
					}
				}
			});
		}
		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
					messageItemClick.onChatTargetHeadClick();
				}
			}
		});
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(messageItemClick!=null){
					messageItemClick.onAddressClick(addressData);
				}
			}
		});
		// Returning true consumes the long press so the plain click on the same image does not
		// also fire; "1" is the type code passed for address messages, as "2" is for house
		// messages.
		holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(messageItemLongClick!=null){
					messageItemLongClick.onAddressLongClick(message,"1",position);
				}
				return true;
			}
		});
	}

	@Override
	protected void handleWeeklyMsg(GotyeMessage message, ViewHolder holder, int position, final int type) {
		// If parsing yields null nothing on the row is set; a missing title, time interval or
		// subtitle is shown as an empty string.
		final ImWeeklyBean weeklyBean = JsonUtil.parseObject(new String(message.getUserData()), ImWeeklyBean.class);
		if (weeklyBean != null) {
			holder.tv.setText(TextUtils.isEmpty(weeklyBean.getTitle()) ? "" : weeklyBean.getTitle());
			holder.mTvTime.setText(TextUtils.isEmpty(weeklyBean.getTimeInterval()) ? "" : weeklyBean.getTimeInterval());
			holder.mTvContent.setText(TextUtils.isEmpty(weeklyBean.getSubTitle()) ? "" : weeklyBean.getSubTitle());
			// The click listener is attached only when the bean carries a page URL.
			if (!TextUtils.isEmpty(weeklyBean.getShowPageUrl())) {
				holder.mRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击量区分群ID
						HashMap<String, String> params = new HashMap<String, String>();
						// Example: with circle id 42 the params hold group_id "42", and type 17
						// sends them as MEMBER_CLICK_IM_SIGN; types other than 16, 17 and 18 send
						// no event but still open the page.
						params.put("group_id",""+weChatCircleId);
						switch (type) {
							case 16: // 周周结
								StatHelper.onEvent("MEMBER_CLICK_IM_WEEK",params);
								break;
							case 17: // 周签列表
								StatHelper.onEvent("MEMBER_CLICK_IM_SIGN",params);
								break;
							case 18: // 月评报告
								StatHelper.onEvent("MEMBER_CLICK_IM_MONTH",params);
								break;
							default:
								break;
						}

						// The page URL is parsed so its host can be compared with the server URL's
						// host; when they differ, newUri stays the original URI and no query
						// parameters are added.
						Uri uri = Uri.parse(weeklyBean.getShowPageUrl());
						Uri newUri = uri;
						// The user's id and token go only to a page on the app server's own host.
						if (Uri.parse(AppUrls.getServerUrl()).getHost().equals(uri.getHost())) {
							newUri = uri.buildUpon().appendQueryParameter("user_id", UserPrefs.userId)
									.appendQueryParameter("um", UserPrefs.um)
									.appendQueryParameter("token", UserPrefs.token).build();
						}
						// The resulting URL, with or without the added parameters, goes to the
						// /xszs/h5 route as the _url string extra.
						ARouter.getInstance()
								.build("/xszs/h5")
								.withString("_url",newUri.toString())
								.navigation();
					}
				});
			}
		}
	}

	@Override
	protected void handleHouseMsg(GotyeMessage message, ViewHolder holder, int position) {
		// Sent and received house cards share this binding; FIT_XY stretches the image to its
		// view, and price text is price followed directly by its unit, so "300" and "W" give
		// "300W".
		final IMHouseInfoBean houseData = JsonUtil.parseObject(new String(message.getUserData()), IMHouseInfoBean.class);
		holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoaderUtil.loadImage(holder.iv, houseData.getImgUrl(), R.drawable.default_img);
		holder.tv.setText(houseData.getTitle());
		if("2".equals(houseData.getHouseMsgType())){
			holder.tvHouseType.setText(houseData.getHouseType());
			holder.tvHousePrice.setText(houseData.getPrice()+houseData.getPriceUnit());
			holder.tvHouseRegion.setText(houseData.getRegion());
			holder.tvHouseSpace.setText(houseData.getArea());
		}else{
			holder.tvHouseType.setText(houseData.getHouseType());
			holder.tvHousePrice.setText(houseData.getPrice()+houseData.getPriceUnit());
			holder.tvHouseRegion.setText(houseData.getRegion());
			holder.tvHouseSpace.setText(houseData.getArea());
		}

		holder.rlHouse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
					messageItemClick.onHouseClick(houseData);
				}
			}
		});

		// As with address messages, status and resend apply only when getDirect is 0; the receive
		// house holder sets no ivStatus.
		if (getDirect(message) == 0) {
			handleMessageStatus(message, holder);
			holder.ivStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageItemClick != null) {
						messageItemClick.onResendCLick(message);
					}
				}
			});
		}


		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
					messageItemClick.onChatTargetHeadClick();
				}
			}
		});
		// A long press on the card passes type code "2" with the message and row position.
		holder.rlHouse.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(messageItemLongClick!=null){
					messageItemLongClick.onHouseLongClick(message,"2",position);
				}
				return true;
			}
		});
	}

	@Override
	protected void handleBlockMsg(GotyeMessage message, ViewHolder holder, int position) {
		// Picks one of four strings: getDirect 0 with block "1" shows send_block_msg, getDirect 0
		// with any other value shows send_cancel_block_msg, and other directions map the same way
		// to the receive strings.
		IMBlockBean bean = JsonUtil.parseObject(new String(message.getUserData()),IMBlockBean.class);
		if(getDirect(message) == 0){
			if("1".equals(bean.getBlock())){
				holder.tv.setText(context.getString(R.string.send_block_msg));
			}else{
				holder.tv.setText(context.getString(R.string.send_cancel_block_msg));
			}
		}else{
			if("1".equals(bean.getBlock())){
				holder.tv.setText(context.getString(R.string.receive_block_msg));
			}else{
				holder.tv.setText(context.getString(R.string.receive_cancel_block_msg));
			}
		}
	}

	@Override
	protected void handleHouseIntentionMsg(GotyeMessage message, ViewHolder holder, int position) {
		// The text is fixed and the message's user data is not read.
		holder.tv.setText("对方向你发送新的需求");
	}

	/**
	 * Fills the detail card from the same IMHouseInfoBean as house messages but into the
	 * m-prefixed views; no status, head or long press is handled. The send button passes the bean
	 * and row position to onHouseLinkClick, while a tap elsewhere on the card calls onHouseClick
	 * with the bean alone.
	 */
	@Override
	protected void handleHouseDetailMsg(GotyeMessage message, final ViewHolder holder, final int position) {
		//房源详情
		final IMHouseInfoBean imAgentHouseInfoBean = JsonUtil.parseObject(new String(message.getUserData()), IMHouseInfoBean.class);
		//房源图片
		ImageLoaderUtil.loadImage(holder.mRiAgentHousIcon, imAgentHouseInfoBean.getImgUrl(), R.drawable.default_img);
		//房源标题
		holder.mTvHouseTitle.setText(imAgentHouseInfoBean.getTitle());
		//房源地址
		holder.mTvHouseAddress.setText(imAgentHouseInfoBean.getRegion());
		//房源户型
		holder.mTvHouseType.setText(imAgentHouseInfoBean.getHouseType());
		//房源价格
		holder.mTvHousePrice.setText(imAgentHouseInfoBean.getPrice()+imAgentHouseInfoBean.getPriceUnit());
		//面积
		holder.mTvHouseSpace.setText(imAgentHouseInfoBean.getArea());
		//点击发送
		holder.mTvSentHouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
                    messageItemClick.onHouseLinkClick(imAgentHouseInfoBean, position);
                }
			}
		});
		//点击房源详情
		holder.mRlAgentRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
                    messageItemClick.onHouseClick(imAgentHouseInfoBean);
                }
			}
		});
	}

	@Override
	protected void handleEsfHouseMsg(final GotyeMessage message, final ViewHolder holder, final int position) {
		final IMEsfMsgBean bean = JsonUtil.parseObject(new String(message.getUserData()),IMEsfMsgBean.class);
		//房源列表
		holder.mHouseRecycleView.setLayoutManager(new LinearLayoutManager(context));
		// A new LinearLayoutManager is set on every bind, but the nested adapter is created only
		// on a holder's first bind; later binds of a reused row pass the new list to the existing
		// adapter through setHouseList, casting it to ImEsfHouseAdapter.
		if (holder.mHouseRecycleView.getAdapter() == null){
            holder.mHouseRecycleView.setAdapter(new ImEsfHouseAdapter(context, bean.getList()));
        } else{
            ((ImEsfHouseAdapter) holder.mHouseRecycleView.getAdapter()).setHouseList(bean.getList());
        }
		if(getDirect(message) == 0){
			handleMessageStatus(message, holder);
			holder.ivStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (messageItemClick != null) {
						messageItemClick.onResendCLick(message);
					}
				}
			});
			// Rows where getDirect is 0 always hide the top divider.
			holder.mTopDivider.setVisibility(View.GONE);
		}else{
			// On other rows a sopType of 2 shows the fixed title and the divider; any other value
			// clears the title and hides the divider, so a reused row does not keep an earlier
			// message's title.
			if(bean.getSopType() == 2){
				holder.mHouseMsgTitle.setText("我想了解下这个房源");
				holder.mTopDivider.setVisibility(View.VISIBLE);
			}else{
				holder.mHouseMsgTitle.setText("");
				holder.mTopDivider.setVisibility(View.GONE);
			}
		}

		holder.ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageItemClick != null) {
					messageItemClick.onChatTargetHeadClick();
				}
			}
		});
		// The long press is taken on the outer house layout, not the nested list, and reports type
		// code "2" like single house cards.
		holder.mLlHouse.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(messageItemLongClick!=null){
					messageItemLongClick.onHouseLongClick(message,"2",position);
				}
				return true;
			}
		});
	}

	@Override
	protected void handleSendBlockMsgViewHolder(ViewHolder holder, View convertView) {
		// Send and receive block layouts both expose only tv_block, which handleBlockMsg fills.
		holder.tv = convertView.findViewById(R.id.tv_block);
	}

	@Override
	protected void handleSendHouseMsgViewHolder(ViewHolder holder, View convertView) {
		// Unlike the receive house holder, this also binds ivStatus, tvDelivered and pb, for the
		// status branch in handleHouseMsg.
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_house_title);
		holder.ivStatus = convertView.findViewById(R.id.msg_status);
		holder.tvDelivered = convertView.findViewById(R.id.tv_delivered);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
		holder.tvHouseRegion = convertView.findViewById(R.id.tv_house_region);
		holder.pb = convertView.findViewById(R.id.pb_sending);
		holder.rlHouse = convertView.findViewById(R.id.rl_house);
		holder.tvHousePrice = convertView.findViewById(R.id.tv_house_price);
		holder.tvHouseType = convertView.findViewById(R.id.tv_house_type);
		holder.tvHouseSpace = convertView.findViewById(R.id.tv_house_space);
	}

	@Override
	protected void handleSendAddressMsgViewHolder(ViewHolder holder, View convertView) {
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_address);
		holder.ivStatus = convertView.findViewById(R.id.msg_status);
		holder.tvDelivered = convertView.findViewById(R.id.tv_delivered);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
	}

	@Override
	protected void handleReceiveAddressMsgViewHolder(ViewHolder holder, View convertView) {
		// Sets no ivStatus or tvDelivered; handleAddressMsg reads ivStatus only when getDirect is
		// 0.
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_address);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
	}

	@Override
	protected void handleReceiveBlockMsgViewHolder(ViewHolder holder, View convertView) {
		holder.tv = convertView.findViewById(R.id.tv_block);
	}

	/**
	 * Joins house type and area with a pipe, so "A" and "B" give "A|B"; string concatenation
	 * writes a null part as "null".
	 */
	public String getHouseOtherInfo(IMHouseInfoBean bean){
		return bean.getHouseType()+"|"+bean.getArea();
	}

	@Override
	protected void handleReceiveHouseMsgViewHolder(ViewHolder holder, View convertView) {
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_house_title);
		// Adds tvUserName and omits ivStatus, tvDelivered and pb compared with the send house
		// holder.
		holder.tvUserName = convertView.findViewById(R.id.tv_userid);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
		holder.tvHouseRegion = convertView.findViewById(R.id.tv_house_region);
		holder.tvHousePrice = convertView.findViewById(R.id.tv_house_price);
		holder.tvHouseType = convertView.findViewById(R.id.tv_house_type);
		holder.rlHouse =  convertView.findViewById(R.id.rl_house);
		holder.tvHouseSpace = convertView.findViewById(R.id.tv_house_space);
	}

	@Override
	protected void handlerReceiveHouseIntentionViewHolder(ViewHolder holder, View convertView) {
		// House intention rows reuse the tv_block id for their one text view.
		holder.tv = convertView.findViewById(R.id.tv_block);
	}
	/**
	 * Sets only the detail card views that handleHouseDetailMsg fills; tv, iv, ivHead and ivStatus
	 * stay unset.
	 */
	@Override
	protected void handlerRececiveHouseDetailViewHolder(ViewHolder holder, View convertView) {
		//房源详情布局
		holder.mRlAgentRootView = convertView.findViewById(R.id.house_layout);
		//房源图片
		holder.mRiAgentHousIcon = convertView.findViewById(R.id.item_hft_secondary_resource_house_img);
		//房源标题
		holder.mTvHouseTitle = convertView.findViewById(R.id.item_hft_secondary_resource_location_tv);
		//房源地址
		holder.mTvHouseAddress = convertView.findViewById(R.id.item_hft_secondary_resource_street_tv);
		//房源户型
		holder.mTvHouseType = convertView.findViewById(R.id.item_hft_secondary_resource_housetype_tv);
		//房源价格
		holder.mTvHousePrice = convertView.findViewById(R.id.item_hft_secondary_resource_house_price_tv);
		//点击发送
		holder.mTvSentHouse = convertView.findViewById(R.id.sent_house);
		//面积
		holder.mTvHouseSpace = convertView.findViewById(R.id.house_space);
	}

	@Override
	protected void handlerSendEsfHouseViewHolder(ViewHolder holder, View convertView) {
		// Binds mHouseMsgTitle and mTopDivider along with the status views; handleEsfHouseMsg
		// hides the divider on rows where getDirect is 0.
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_house_title);
		holder.ivStatus = convertView.findViewById(R.id.msg_status);
		holder.tvDelivered = convertView.findViewById(R.id.tv_delivered);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
		holder.tvHouseRegion = convertView.findViewById(R.id.tv_house_region);
		holder.pb = convertView.findViewById(R.id.pb_sending);
		holder.mHouseMsgTitle = convertView.findViewById(R.id.msg_title);
		holder.mHouseRecycleView = convertView.findViewById(R.id.recycle_view_house);
		holder.mLlHouse = convertView.findViewById(R.id.ll_house);
		holder.mTopDivider = convertView.findViewById(R.id.item_im_divider);
	}

	@Override
	protected void handlerReceiveEsfHouseViewHolder(ViewHolder holder, View convertView) {
		// Carries no ivStatus; on these rows handleEsfHouseMsg sets the title text and divider
		// visibility from sopType.
		holder.iv = convertView.findViewById(R.id.iv_sendPicture);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tv = convertView.findViewById(R.id.tv_house_title);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);
		holder.tvUserName = convertView.findViewById(R.id.tv_userid);
		holder.mHouseMsgTitle = convertView.findViewById(R.id.msg_title);
		holder.mHouseRecycleView = convertView.findViewById(R.id.recycle_view_house);
		holder.mLlHouse = convertView.findViewById(R.id.ll_house);
		holder.mTopDivider = convertView.findViewById(R.id.item_im_divider);
	}

	@Override
	protected void handlerReceiveWeeklyViewHolder(ViewHolder holder, View convertView) {
		// Sets the fields handleWeeklyMsg fills: tv for the title, mTvTime, mTvContent, and mRoot
		// for the tap that opens the page.
		holder.tv = convertView.findViewById(R.id.tv_title);
		holder.ivHead = convertView.findViewById(R.id.iv_userhead);
		holder.tvSendTime = convertView.findViewById(R.id.timestamp);

		holder.mTvContent = convertView.findViewById(R.id.tv_content);
		holder.mTvTime = convertView.findViewById(R.id.tv_time);
		holder.mRoot = convertView.findViewById(R.id.root_layout);
	}
}
