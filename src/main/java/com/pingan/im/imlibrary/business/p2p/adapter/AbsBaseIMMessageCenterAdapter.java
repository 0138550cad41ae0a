/*
 * Binds a list of chat targets to list rows and routes taps by kind: a GotyeGroup row goes to the
 * group callbacks, and any other target goes to the user callbacks. Subclasses create a row with
 * newRow only when the ListView has no recycled view, and fill it with bindRow on every getView.
 * The data list and icon map are shared by reference with the caller and replaced by the setters.
 * Nothing here calls notifyDataSetChanged, so the caller refreshes after a change.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;

import java.util.List;
import java.util.Map;

/**
 * The message center's list of IM sessions: one row per session (view type 0). A tap on a user row
 * goes to onChatUserMessageClick, on a group row to onChatRoomMessageClick with the group's name;
 * long presses go to the matching long-click. Subclasses make and fill the rows.
 */
public abstract class AbsBaseIMMessageCenterAdapter extends BaseAdapter {

    public interface OnMessageItemListner {
        void onChatUserMessageClick(int position);

        void onChatRoomMessageClick(int position, String name);

        void onChatUserItemLongClick(int position);

        void onChatRoomItemLongClick(int position);

        /** A group row has no icons in the icon map. */
        void onGroupIconRequested(long groupID);
    }

    protected final Context mContext;
    protected final OnMessageItemListner mListener;
    /**
     * Read on every getCount and getItem, so it must not be null once the adapter is attached to a
     * list.
     */
    protected List<GotyeChatTarget> mDataList;
    /** IM group id -> the group's icon URLs. */
    protected Map<Long, List<String>> mIconMap;
    protected List<GotyeMessage> mNotificationList;

    public AbsBaseIMMessageCenterAdapter(Context context, OnMessageItemListner listener,
                                         List<GotyeChatTarget> dataList, Map<Long, List<String>> iconMap) {
        mContext = context;
        mListener = listener;
        mDataList = dataList;
        mIconMap = iconMap;
    }

    /**
     * Only swaps the reference; the list is not redrawn until the caller calls
     * notifyDataSetChanged.
     */
    public void setDataList(List<GotyeChatTarget> dataList) {
        mDataList = dataList;
    }

    public void setIconMap(Map<Long, List<String>> iconMap) {
        mIconMap = iconMap;
    }

    public void setNotificationBean(List<GotyeMessage> notificationList) {
        mNotificationList = notificationList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public GotyeChatTarget getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a session when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so any convertView already holds the layout newRow made.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GotyeChatTarget session = getItem(position);
        // A recycled row keeps its old views; bindRow must reset everything it shows.
        View view = convertView != null ? convertView : newRow(parent);
        bindRow(view, session);
        // Listeners are set again on every bind because they capture this position and session; a
        // recycled row would otherwise report the row it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session instanceof GotyeGroup) {
                    mListener.onChatRoomMessageClick(position, ((GotyeGroup) session).getGroupName());
                } else {
                    mListener.onChatUserMessageClick(position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (session instanceof GotyeGroup) {
                    mListener.onChatRoomItemLongClick(position);
                } else {
                    mListener.onChatUserItemLongClick(position);
                }
                // Returning true consumes the long press, so the plain click does not fire as
                // well.
                return true;
            }
        });
        return view;
    }

    protected abstract View newRow(ViewGroup parent);

    protected abstract void bindRow(View row, GotyeChatTarget session);
}
