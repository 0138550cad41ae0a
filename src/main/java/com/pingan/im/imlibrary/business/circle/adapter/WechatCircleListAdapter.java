/*
 * Binds the circle rows of a RecyclerView. Each row shows the circle's name, its first avatar (or
 * a default icon) and an unread badge. The badge count comes from matching the circle's IM group
 * id against the current IM session list. The data lists are supplied by the owner, and a tap
 * reports the row's position and name to the listener.
 */
package com.pingan.im.imlibrary.business.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenralia.im.R;
import com.fenralia.imagelibrary.core.ImageLoaderUtil;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeGroup;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.bean.wechatCircle.WechatCircleTargetBean;

import java.util.List;

/**
 * Rows of the circle list: the circle's icon and name with the unread count of its IM group's
 * session. A tap hands the row's position and the circle's name to the listener.
 */
public class WechatCircleListAdapter extends RecyclerView.Adapter<WechatCircleListAdapter.ViewHolder> {

    /**
     * Implemented by the screen that owns the list to open the tapped circle.
     */
    public interface OnMessageItemClickListner {
        void onChatRoomMessageClick(int position, String name);
    }

    private final Context mContext;
    private final OnMessageItemClickListner mListener;
    /**
     * Circles to show, one row each; it must not be null, because getItemCount calls size() on it.
     */
    private List<WechatCircleTargetBean> mList;
    /**
     * Current IM sessions. They are searched for each row to find its group's unread count.
     */
    private List<GotyeChatTarget> mSessions;

    public WechatCircleListAdapter(Context context, List<WechatCircleTargetBean> list,
                                   List<GotyeChatTarget> sessions, OnMessageItemClickListner listener) {
        mContext = context;
        mList = list;
        mSessions = sessions;
        mListener = listener;
    }

    /**
     * Only swaps the references. The caller must notify the adapter afterwards for rows to redraw.
     */
    public void setData(List<WechatCircleTargetBean> list, List<GotyeChatTarget> sessions) {
        mList = list;
        mSessions = sessions;
    }

    /** The IM session of the row's circle, or null when there is none. */
    public GotyeChatTarget getItem(int position) {
        // Scans the sessions linearly for a group session with the circle's IM group id. For
        // example, a circle with IM group 42 matches only a GotyeGroup session whose id is 42, and
        // user sessions are skipped.
        long imGroupId = mList.get(position).getIm_group_id();
        for (GotyeChatTarget session : mSessions) {
            if (session instanceof GotyeGroup && session.getId() == imGroupId) {
                return session;
            }
        }
        return null;
    }

    /** The IM group of the row's circle. */
    public GotyeChatTarget getGotyeChatTarget(int position) {
        // Builds a group from the stored id and asks the IM client for its details without forcing
        // a server request.
        return IMApi.getInstance().getGroupDetail(new GotyeGroup(mList.get(position).getIm_group_id()), false);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lib_item_wechat_circle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final WechatCircleTargetBean circle = mList.get(position);
        holder.name.setText(circle.getName());
        List<String> icons = circle.getImg_list();
        // Uses the first avatar when there is one. An empty or missing list falls back to the
        // default session icon.
        ImageLoaderUtil.loadImage(holder.icon, icons == null || icons.isEmpty() ? null : icons.get(0), R.drawable.lib_session_icon_default);
        GotyeChatTarget session = getItem(position);
        // A circle without a session shows no unread messages.
        int count = session == null ? 0 : IMApi.getInstance().getUnreadMessageCount(session);
        // Counts above 99 are capped in the text, for example 120 shows "99+".
        holder.unread.setText(count > 99 ? "99+" : String.valueOf(count));
        // The badge is hidden at zero rather than showing "0".
        holder.unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position and circle captured when this row was bound.
                mListener.onChatRoomMessageClick(position, circle.getName());
            }
        });
    }

    /**
     * Caches the three views found once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView unread;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_circle_icon);
            name = itemView.findViewById(R.id.tv_circle_name);
            unread = itemView.findViewById(R.id.tv_circle_unread);
        }
    }
}
