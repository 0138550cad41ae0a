/*
 * ListView adapter over a message list that it holds by reference. setMessages, addMsgToBottom and
 * deleteMessage change that list, and each one refreshes the list view. getItemViewType picks one
 * of 19 row types, each an index into LAYOUTS. getView inflates that layout once per new row and
 * caches its views in a ViewHolder stored as the view's tag. Text and image rows are filled here
 * with a head picture, a time line and, for sent messages, the send status and a resend tap. Card
 * rows go to the subclass's two hooks. Direction comes from comparing the sender's name with the
 * logged-in user's name.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenralia.im.R;
import com.fenralia.imagelibrary.core.ImageLoaderUtil;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.IMAddressBean;
import com.pingan.im.imlibrary.business.bean.IMHouseInfoBean;
import com.pingan.im.imlibrary.business.p2p.fragment.AbsBaseChatPageFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat's message rows. Text and image rows are bound here; user-data rows (cards) by the
 * subclass, by the row type getUserDataMsgType gives.
 * <p>
 * Row types, received / sent: 0/6 text, 1/7 image, 2/8 unknown card, 3/9 address, 4/10 house,
 * 5/11 block notice, 12 house intention, 13 house detail (with a send link), 14/15 second-hand
 * house list, 16 weekly summary, 17 sign list, 18 monthly report. A card's kind is the "msgType"
 * of its JSON user data: 1 address, 2 house, 3 block, 4 intention, 5 house list, 6 house detail,
 * 7 weekly, 8 sign, 9 monthly.
 */
public abstract class LibAbsChatPageAdapter extends BaseAdapter {

    /**
     * Both arrays are indexed by a card's msgType (0-9); index 0 is the fallback for unknown or
     * unreadable kinds. Entries 4 and 6-9 are the same in both directions, so those cards use one
     * row type whoever sent them.
     */
    private static final int[] RECEIVED_TYPES = {2, 3, 4, 5, 12, 14, 13, 16, 17, 18};
    private static final int[] SENT_TYPES = {8, 9, 10, 11, 12, 15, 13, 16, 17, 18};
    /**
     * Indexed by row type. Its length is getViewTypeCount, so every type getItemViewType returns
     * must be below 19. Several types share a layout (the tip layout for 2, 5, 8, 11 and 12; the
     * weekly layout for 16-18) yet stay separate types.
     */
    private static final int[] LAYOUTS = {
            R.layout.lib_row_chat_text_received, R.layout.lib_row_chat_picture_received, R.layout.lib_row_chat_tip,
            R.layout.lib_row_chat_address_received, R.layout.lib_row_chat_house_received, R.layout.lib_row_chat_tip,
            R.layout.lib_row_chat_text_sent, R.layout.lib_row_chat_picture_sent, R.layout.lib_row_chat_tip,
            R.layout.lib_row_chat_address_sent, R.layout.lib_row_chat_house_sent, R.layout.lib_row_chat_tip,
            R.layout.lib_row_chat_tip, R.layout.lib_row_chat_house_detail, R.layout.lib_row_chat_esf_received,
            R.layout.lib_row_chat_esf_sent, R.layout.lib_row_chat_weekly, R.layout.lib_row_chat_weekly,
            R.layout.lib_row_chat_weekly};
    /** A time line shows over a message sent this long (seconds) after the one before. */
    private static final long TIME_GAP = 5 * 60;

    /**
     * Changed in place by setMessages, addMsgToBottom and deleteMessage, so the list the caller
     * passed in sees those changes.
     */
    private final List<GotyeMessage> messages;
    protected MessageItemClick messageItemClick;
    protected MessageItemLongClick messageItemLongClick;

    public LibAbsChatPageAdapter(AbsBaseChatPageFragment fragment, List<GotyeMessage> messages,
                                 MessageItemClick itemClick, MessageItemLongClick itemLongClick) {
        this.messages = messages;
        this.messageItemClick = itemClick;
        this.messageItemLongClick = itemLongClick;
    }

    /** Binds a card row; holder holds the views handleUserDataViewHolder looked up. */
    public abstract void handleUserDataMessage(GotyeMessage message, ViewHolder holder, int position);

    /** Looks up the views of a new card row into holder. */
    protected abstract void handleUserDataViewHolder(GotyeMessage message, ViewHolder holder, View convertView);

    /** A tap on an image message. */
    protected abstract void onImageClick(String url);

    public void setMessages(List<GotyeMessage> list) {
        // Copies the entries into the held list rather than replacing the reference.
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addMsgToBottom(GotyeMessage message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public void deleteMessage(int position) {
        // position is a list index; one out of range throws IndexOutOfBoundsException.
        messages.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public GotyeMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type, so a convertView always comes from a row of
        // the same type, and its cached holder has the fields that type needs.
        return LAYOUTS.length;
    }

    @Override
    public int getItemViewType(int position) {
        GotyeMessage message = messages.get(position);
        if (message.getType() == GotyeMessageType.GotyeMessageTypeUserData) {
            return getUserDataMsgType(message);
        }
        // Any type that is neither image nor user data is shown as text. Sent rows add 6: a sent
        // image is 1 + 6 = 7, and a received text is 0.
        int type = message.getType() == GotyeMessageType.GotyeMessageTypeImage ? 1 : 0;
        return getDirect(message) == 0 ? type + 6 : type;
    }

    /** 0 for a message the logged-in user sent, 1 for one received. */
    public int getDirect(GotyeMessage message) {
        GotyeUser me = IMApi.getInstance().getLoginUser();
        // With no logged-in user, or a message with no sender, the message counts as received (1).
        return me != null && message.getSender() != null && me.getName().equals(message.getSender().getName()) ? 0 : 1;
    }

    /** The row type of a card, from the msgType of its user data and the direction. */
    public int getUserDataMsgType(GotyeMessage message) {
        int kind;
        try {
            // A parse failure of any runtime kind, such as user data that is not a JSON object,
            // ends in the catch with kind 0.
            kind = JSON.parseObject(new String(message.getUserData())).getIntValue("msgType");
        } catch (RuntimeException e) {
            kind = 0;
        }
        // Kinds outside 0-9 fall back to 0, the unknown card. Example: a received msgType 5 gives
        // RECEIVED_TYPES[5] = 14 and a sent one gives SENT_TYPES[5] = 15, while msgType 12 becomes
        // 0 and gives 2 or 8.
        if (kind < 0 || kind >= RECEIVED_TYPES.length) {
            kind = 0;
        }
        return getDirect(message) == 0 ? SENT_TYPES[kind] : RECEIVED_TYPES[kind];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GotyeMessage message = messages.get(position);
        boolean userData = message.getType() == GotyeMessageType.GotyeMessageTypeUserData;
        ViewHolder holder;
        // Views are looked up only for a freshly inflated row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[getItemViewType(position)], parent, false);
            holder = new ViewHolder();
            if (userData) {
                handleUserDataViewHolder(message, holder, convertView);
            } else {
                // A lookup gives null for a view the layout lacks; later steps check tv, ivHead,
                // tvUserName, tvSendTime and pb for null before use.
                holder.tv = convertView.findViewById(R.id.tv_chatcontent);
                holder.iv = convertView.findViewById(R.id.iv_sendPicture);
                holder.ivHead = convertView.findViewById(R.id.iv_userhead);
                holder.tvUserName = convertView.findViewById(R.id.tv_userid);
                holder.tvSendTime = convertView.findViewById(R.id.timestamp);
                holder.ivStatus = convertView.findViewById(R.id.msg_status);
                holder.tvDelivered = convertView.findViewById(R.id.tv_delivered);
                holder.pb = convertView.findViewById(R.id.pb_sending);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Card rows skip the head, time and status handling below, so the subclass binds all of a
        // card row.
        if (userData) {
            handleUserDataMessage(message, holder, position);
            return convertView;
        }
        // A row with a text view is filled as text; any other row is filled as an image, so iv
        // must be present there.
        if (holder.tv != null) {
            holder.tv.setText(message.getText());
        } else {
            ImageLoaderUtil.loadImage(holder.iv, message.getMediaPath(), R.drawable.default_img);
            // The listener captures this message, so it is set again on each bind for recycled
            // rows.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(message.getMediaPath());
                }
            });
        }
        handleUserIcon(message, holder);
        handleSendTime(position, holder.tvSendTime);
        // Only sent rows show a status, and tapping the status view asks for a resend through
        // messageItemClick.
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
        return convertView;
    }

    /** The head picture of the row, a tap on it, and the sender's name on a received row. */
    protected void handleUserIcon(GotyeMessage message, ViewHolder holder) {
        if (holder.ivHead != null) {
            holder.ivHead.setImageResource(R.mipmap.default_avtar);
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageItemClick != null) {
                        messageItemClick.onChatTargetHeadClick();
                    }
                }
            });
        }
        if (holder.tvUserName != null && message.getSender() != null) {
            String nickname = message.getSender().getNickname();
            // The nickname is preferred; an empty or null one falls back to the account name.
            holder.tvUserName.setText(TextUtils.isEmpty(nickname) ? message.getSender().getName() : nickname);
        }
    }

    /** Shows the message's time when it is the first or comes TIME_GAP after the one before. */
    protected void handleSendTime(int position, TextView tvSendTime) {
        if (tvSendTime == null) {
            return;
        }
        long date = messages.get(position).getDate();
        // Dates are in seconds, hence the factor 1000 below. For messages at 1000 and 1299 the gap
        // is 299, so the second row hides its time; at 1300 the gap is 300 and the time shows.
        if (position == 0 || date - messages.get(position - 1).getDate() >= TIME_GAP) {
            tvSendTime.setVisibility(View.VISIBLE);
            tvSendTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(date * 1000)));
        } else {
            tvSendTime.setVisibility(View.GONE);
        }
    }

    /** Sending: the progress; failed: the resend mark; sent: neither. */
    protected void handleMessageStatus(GotyeMessage message, ViewHolder holder) {
        if (holder.pb != null) {
            // A message still in STATUS_CREATED counts as sending and shows the progress bar.
            holder.pb.setVisibility(message.getStatus() == GotyeMessage.STATUS_CREATED ? View.VISIBLE : View.GONE);
        }
        holder.ivStatus.setVisibility(message.getStatus() == GotyeMessage.STATUS_SEND_FAILED ? View.VISIBLE : View.GONE);
    }

    /**
     * One set of view fields for every row type; each row fills only the fields its layout has,
     * and the rest stay null.
     */
    public static class ViewHolder {
        public TextView tv;
        public ImageView iv;
        public ImageView ivHead;
        public ImageView ivStatus;
        public ProgressBar pb;
        public TextView tvSendTime;
        public TextView tvDelivered;
        public TextView tvUserName;
        public RelativeLayout rlHouse;
        public TextView tvHouseRegion;
        public TextView tvHousePrice;
        public TextView tvHouseType;
        public TextView tvHouseSpace;
        public RelativeLayout mRlAgentRootView;
        public ImageView mRiAgentHousIcon;
        public TextView mTvHouseTitle;
        public TextView mTvHouseAddress;
        public TextView mTvHouseType;
        public TextView mTvHousePrice;
        public TextView mTvHouseSpace;
        public TextView mTvSentHouse;
        public TextView mHouseMsgTitle;
        public RecyclerView mHouseRecycleView;
        public LinearLayout mLlHouse;
        public View mTopDivider;
        public LinearLayout mRoot;
        public TextView mTvTime;
        public TextView mTvContent;
    }

    /**
     * The adapter itself calls onResendCLick and onChatTargetHeadClick; the address and house
     * callbacks are not called in this class.
     */
    public interface MessageItemClick {
        void onResendCLick(GotyeMessage message);

        void onChatTargetHeadClick();

        void onAddressClick(IMAddressBean addressInfo);

        void onHouseClick(IMHouseInfoBean houseInfo);

        void onHouseLinkClick(IMHouseInfoBean houseInfo, int position);
    }

    public interface MessageItemLongClick {
        void onAddressLongClick(GotyeMessage message, String type, int position);

        void onHouseLongClick(GotyeMessage message, String type, int position);
    }
}
