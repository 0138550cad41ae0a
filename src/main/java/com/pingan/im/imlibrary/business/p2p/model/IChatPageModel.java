package com.pingan.im.imlibrary.business.p2p.model;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;

import java.util.List;

/**
 * Where the chat page's messages are kept and sent.
 */
public interface IChatPageModel {

    /** The chat's messages, oldest first. */
    List<GotyeMessage> getMessageList(GotyeChatTarget target);

    /** Sends (or sends again) the message; 0 when it went out. */
    int sendMessage(GotyeMessage message);

    void deleteMessage(GotyeMessage message);
}
