/*
 * Chat list adapter base that sorts custom user-data messages by the integer code from
 * getUserDataMsgType and hands each kind to an abstract hook a subclass supplies.
 * handleUserDataViewHolder chooses the view-holder setup for a message, with separate send and
 * receive hooks for paired codes. handleUserDataMessage fills that holder with content, and each
 * send and receive pair shares one content handler. Codes without a case are ignored by both
 * methods.
 */
package com.pingan.im.imlibrary.business.p2p.adapter;

import android.view.View;

import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.business.p2p.fragment.AbsBaseChatPageFragment;

import java.util.List;

/**
 * 聊天消息适配器
 * 按自定义消息类型分发消息处理与视图绑定
 */

public abstract class AbsBaseHFTChatPageAdapter extends LibAbsChatPageAdapter {
    /**
     * Passes the fragment, the message list and both click listeners to the superclass unchanged;
     * this class keeps no state of its own.
     */
    public AbsBaseHFTChatPageAdapter(AbsBaseChatPageFragment fragment,
                                     List<GotyeMessage> messages,
                                     MessageItemClick itemClick,
                                     MessageItemLongClick itemLongClick) {
        super(fragment, messages, itemClick, itemLongClick);
    }

    /**
     * Paired codes such as 3 and 9 share one content handler here, because direction is told apart
     * only in handleUserDataViewHolder.
     */
    @Override
    public void handleUserDataMessage(GotyeMessage message, ViewHolder holder, int position) {
        switch (getUserDataMsgType(message)) {
            // For address, house and the codes 14 and 15, content is bound first and then the
            // sender icon and send time.
            case 3:
            case 9:
                handleAddressMsg(message, holder, position);
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                break;
            case 4:
            case 10:
                handleHouseMsg(message, holder, position);
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                break;
            // For codes 5, 11, 12 and 13 this method sets neither the user icon nor the send time;
            // only the content handler runs.
            case 5:
            case 11:
                handleBlockMsg(message, holder, position);
                break;
            case 12:
                handleHouseIntentionMsg(message, holder, position);
                break;
            case 13:
                handleHouseDetailMsg(message, holder, position);
                break;

            case 14:
            case 15:
                handleEsfHouseMsg(message, holder, position);
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                break;
            // Weekly codes set the icon and send time before the content, and pass the code on so
            // one handler can tell the three variants apart.
            case 16:
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                handleWeeklyMsg(message, holder, position, 16);
                break;
            case 17:
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                handleWeeklyMsg(message, holder, position, 17);
                break;
            case 18:
                handleUserIcon(message, holder);
                handleSendTime(position, holder.tvSendTime);
                handleWeeklyMsg(message, holder, position, 18);
                break;

            // An unknown code leaves the holder as it was, with no content, icon or time bound.
            default:
                break;
        }
    }

    /**
     * Each code has its own setup hook, so a send code gets a different holder from its receive
     * partner: code 9 goes to handleSendAddressMsgViewHolder while code 3 goes to
     * handleReceiveAddressMsgViewHolder.
     */
    @Override
    protected void handleUserDataViewHolder(GotyeMessage message, ViewHolder holder, View convertView) {
        switch (getUserDataMsgType(message)) {
            case 3:
                handleReceiveAddressMsgViewHolder(holder, convertView);
                break;
            case 9:
                handleSendAddressMsgViewHolder(holder, convertView);
                break;
            case 4:
                handleReceiveHouseMsgViewHolder(holder, convertView);
                break;
            case 10:
                handleSendHouseMsgViewHolder(holder, convertView);
                break;
            case 5:
                handleReceiveBlockMsgViewHolder(holder, convertView);
                break;
            case 11:
                handleSendBlockMsgViewHolder(holder, convertView);
                break;
            case 12:
                handlerReceiveHouseIntentionViewHolder(holder, convertView);
                break;
            case 13:
                handlerRececiveHouseDetailViewHolder(holder, convertView);
                break;
            case 14:
                handlerReceiveEsfHouseViewHolder(holder, convertView);
                break;
            case 15:
                handlerSendEsfHouseViewHolder(holder, convertView);
                break;

            // All three weekly codes share one receive-side holder, and there is no send variant
            // for them.
            case 16:
            case 17:
            case 18:
                handlerReceiveWeeklyViewHolder(holder, convertView);
                break;
            default:
                break;
        }
    }


    /**
     * Content hooks get the message, the holder chosen for its code and the list position, which
     * handleSendTime also uses.
     */
    protected abstract void handleAddressMsg(GotyeMessage message, ViewHolder holder, int position);

    protected abstract void handleHouseMsg(GotyeMessage message, ViewHolder holder, int position);

    protected abstract void handleBlockMsg(GotyeMessage message, ViewHolder holder, int position);

    protected abstract void handleHouseIntentionMsg(GotyeMessage message, ViewHolder holder, int position);

    protected abstract void handleHouseDetailMsg(GotyeMessage message, ViewHolder holder, int position);

    protected abstract void handleEsfHouseMsg(GotyeMessage message, ViewHolder holder, int position);

    /**
     * type is always 16, 17 or 18, the code that matched in handleUserDataMessage.
     */
    protected abstract void handleWeeklyMsg(GotyeMessage message, ViewHolder holder, int position, int type);

    /**
     * View-holder hooks get only the holder and the convertView, not the message, so their setup
     * cannot depend on message content.
     */
    protected abstract void handleSendAddressMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handleReceiveAddressMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handleSendHouseMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handleReceiveHouseMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handleSendBlockMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handleReceiveBlockMsgViewHolder(ViewHolder holder, View convertView);

    protected abstract void handlerReceiveHouseIntentionViewHolder(ViewHolder holder, View convertView);

    protected abstract void handlerRececiveHouseDetailViewHolder(ViewHolder holder, View convertView);

    protected abstract void handlerReceiveEsfHouseViewHolder(ViewHolder holder, View convertView);

    protected abstract void handlerSendEsfHouseViewHolder(ViewHolder holder, View convertView);

    /**
     * Shared by codes 16, 17 and 18.
     */
    protected abstract void handlerReceiveWeeklyViewHolder(ViewHolder holder, View convertView);

}
