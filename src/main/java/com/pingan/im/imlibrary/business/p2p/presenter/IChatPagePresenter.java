package com.pingan.im.imlibrary.business.p2p.presenter;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;

import java.util.List;

/**
 * What the chat page asks of its presenter: the history, and messages to send or delete.
 */
public interface IChatPagePresenter {

    List<GotyeMessage> getMessageList(GotyeChatTarget target);

    GotyeMessage sendTextMessage(GotyeChatTarget target, String text);

    GotyeMessage sendImageMessage(GotyeChatTarget target, String imagePath);

    /** data is the card's JSON. */
    GotyeMessage sendUserDataMessage(GotyeChatTarget target, String data);

    void resendMessage(GotyeMessage message);

    void deleteMessage(GotyeMessage message);
}
