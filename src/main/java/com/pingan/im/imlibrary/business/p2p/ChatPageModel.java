/*
 * Forwards each chat-page call (reading a target's messages, sending, deleting) to the IMApi
 * singleton and returns its result unchanged; the class keeps no state of its own.
 */
package com.pingan.im.imlibrary.business.p2p;

import android.content.Context;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.base.IMApi;
import com.pingan.im.imlibrary.business.p2p.model.IChatPageModel;

import java.util.List;

/**
 * The chat page's messages in the IM client, through IMApi.
 */
public class ChatPageModel implements IChatPageModel {

    public ChatPageModel(Context context) {
    }

    @Override
    public List<GotyeMessage> getMessageList(GotyeChatTarget target) {
        return IMApi.getInstance().getMessageList(target);
    }

    @Override
    public int sendMessage(GotyeMessage message) {
        // The int is IMApi's send result code, passed through as is.
        return IMApi.getInstance().sendMessage(message);
    }

    @Override
    public void deleteMessage(GotyeMessage message) {
        IMApi.getInstance().deleteMessage(message);
    }
}
