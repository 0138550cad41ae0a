/*
 * Implements the chat page presenter by building GotyeMessage objects with the library's factory
 * methods. Every send, resend, delete and history lookup is passed to whatever IChatPageModel the
 * subclass returns from getmChatPageModel. The send methods return the message they built,
 * whatever the model's result code.
 */
package com.pingan.im.imlibrary.business.p2p.presenter;

import android.content.Context;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.pingan.im.imlibrary.business.p2p.model.IChatPageModel;

import java.util.List;

/**
 * Builds the messages and hands them to the model the subclass gives.
 */
public abstract class AbsBaseChatPagePresenterImpl implements IChatPagePresenter {

    protected Context mContext;

    public AbsBaseChatPagePresenterImpl(Context context) {
        this.mContext = context;
    }

    public abstract IChatPageModel getmChatPageModel();

    /** The app user's session token. */
    public abstract String getToken();

    @Override
    public List<GotyeMessage> getMessageList(GotyeChatTarget target) {
        return getmChatPageModel().getMessageList(target);
    }

    @Override
    public GotyeMessage sendTextMessage(GotyeChatTarget target, String text) {
        return send(GotyeMessage.createTextMessage(target, text));
    }

    @Override
    public GotyeMessage sendImageMessage(GotyeChatTarget target, String imagePath) {
        return send(GotyeMessage.createImageMessage(target, imagePath));
    }

    @Override
    public GotyeMessage sendUserDataMessage(GotyeChatTarget target, String data) {
        // The byte count, not data.length(), is passed, so multi-byte characters are counted in
        // full; e.g. "é" is one char but two bytes in Android's default UTF-8.
        byte[] bytes = data.getBytes();
        return send(GotyeMessage.createUserDataMessage(target, bytes, bytes.length));
    }

    @Override
    public void resendMessage(GotyeMessage message) {
        getmChatPageModel().sendMessage(message);
    }

    @Override
    public void deleteMessage(GotyeMessage message) {
        getmChatPageModel().deleteMessage(message);
    }

    /**
     * The model's int result is discarded, so callers only get back the message that was handed to
     * the model.
     */
    private GotyeMessage send(GotyeMessage message) {
        getmChatPageModel().sendMessage(message);
        return message;
    }
}
