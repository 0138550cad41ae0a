/*
 * Concrete session row for the message center: newRow inflates one layout, and bindRow looks up
 * its views and fills them on every bind. A group row shows its name, or its id when the name is
 * null. When the icon map has a non-empty list for the group, up to four icons appear in a grid in
 * place of the single user icon; when the map has no entry, the listener is asked to fetch one.
 * Every row also gets a one-line preview of the last message and an unread badge, both read from
 * IMApi.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.im.R;
import com.fenralia.imagelibrary.core.ImageLoaderUtil;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.pingan.im.imlibrary.base.IMApi;

import java.util.List;
import java.util.Map;

/**
 * Session rows: the name (a user's nickname once known), the last message, the unread count and the
 * icon; a group shows up to four of its circle's icons from the icon map.
 */
public class MessageCenterAdapter extends AbsBaseIMMessageCenterAdapter {

    private static final int MAX_GROUP_ICONS = 4;

    public MessageCenterAdapter(Context context, OnMessageItemListner listener,
                                List<GotyeChatTarget> dataList, Map<Long, List<String>> iconMap) {
        super(context, listener, dataList, iconMap);
    }

    @Override
    protected View newRow(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.lib_item_message_center, parent, false);
    }

    @Override
    protected void bindRow(View row, GotyeChatTarget session) {
        TextView name = row.findViewById(R.id.tv_session_name);
        TextView lastMessage = row.findViewById(R.id.tv_session_last_msg);
        TextView unread = row.findViewById(R.id.tv_session_unread);
        ImageView userIcon = row.findViewById(R.id.iv_session_user_icon);
        GridLayout groupIcons = row.findViewById(R.id.gl_session_group_icons);

        // Rows are recycled, so the icons from the previous bind are removed before any are added.
        groupIcons.removeAllViews();
        if (session instanceof GotyeGroup) {
            GotyeGroup group = (GotyeGroup) session;
            name.setText(group.getGroupName() != null ? group.getGroupName() : String.valueOf(group.getGroupID()));
            List<String> icons = mIconMap.get(group.getGroupID());
            // A missing entry is treated as not yet fetched: the listener is asked, and the row
            // keeps the single icon until the map changes and the list is bound again. An empty
            // list does not trigger a request.
            if (icons == null) {
                mListener.onGroupIconRequested(group.getGroupID());
            } else {
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.lib_session_group_icon);
                // Stops at the list's end or at MAX_GROUP_ICONS, so six URLs show four icons and
                // two URLs show two.
                for (int i = 0; i < icons.size() && i < MAX_GROUP_ICONS; i++) {
                    ImageView icon = new ImageView(mContext);
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    groupIcons.addView(icon, size, size);
                    ImageLoaderUtil.loadImage(icon, icons.get(i), R.drawable.lib_session_icon_default);
                }
            }
            // Both visibilities are set on every bind, so a recycled row never keeps the other
            // kind's state.
            userIcon.setVisibility(icons == null || icons.isEmpty() ? View.VISIBLE : View.GONE);
            groupIcons.setVisibility(icons == null || icons.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            // Any target that is not a group is cast to GotyeUser; another type would throw
            // ClassCastException.
            GotyeUser user = (GotyeUser) session;
            // The nickname is used only once the user's detail has been fetched; before that the
            // account name shows.
            name.setText(user.hasGotDetail() ? user.getNickname() : user.getName());
            userIcon.setVisibility(View.VISIBLE);
            groupIcons.setVisibility(View.GONE);
        }

        lastMessage.setText(describe(IMApi.getInstance().getLastMessage(session)));
        int count = IMApi.getInstance().getUnreadMessageCount(session);
        // Counts above 99 show as "99+", and a count of 0 hides the badge.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null message gives empty text. Text messages show their text, images a fixed label, and
     * every other type the card label.
     */
    private String describe(GotyeMessage message) {
        if (message == null) {
            return "";
        }
        if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
            return message.getText();
        }
        return mContext.getString(message.getType() == GotyeMessageType.GotyeMessageTypeImage
                ? R.string.lib_session_msg_image : R.string.lib_session_msg_card);
    }
}
