/*
 * Gives the IM screens one entry point to the Gotye IM client and keeps its login in step with the
 * app's user. Each getInstance call first compares the app's logged-in user with the client's
 * login user. It logs the client in, switches it to another account, or logs it out as needed. All
 * other methods pass straight through to GotyeAPI.getInstance(). This makes the login check the
 * only state IMApi adds.
 */
package com.pingan.im.imlibrary.base;

import android.text.TextUtils;

import com.fenralia.common.user.UserPrefs;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;

import java.util.List;

/**
 * The IM screens' way to the IM client (the Gotye SDK). The client is logged in as the logged-in
 * app user (their chat id, else their um) when IM is first needed, and logged out once no app user
 * is logged in.
 */
public class IMApi {

    /**
     * Holds no state of its own; the client state lives in GotyeAPI.
     */
    private static IMApi instance;

    /**
     * Synchronized, so the lazy creation and the login check never run on two threads at once.
     */
    public static synchronized IMApi getInstance() {
        if (instance == null) {
            instance = new IMApi();
        }
        // The check runs on every access, not only the first. A change of app user is picked up
        // the next time any IM code asks for the instance.
        instance.loginAsAppUser();
        return instance;
    }

    private void loginAsAppUser() {
        GotyeAPI api = GotyeAPI.getInstance();
        // No app userId means no IM name. Otherwise the chat id is used, falling back to um when
        // the chat id is empty. For example, with userId set, chatId empty and um "u1", the name
        // is "u1".
        String name = TextUtils.isEmpty(UserPrefs.userId) ? null
                : !TextUtils.isEmpty(UserPrefs.chatId) ? UserPrefs.chatId : UserPrefs.um;
        GotyeUser user = api.getLoginUser();
        // Logs out only when the client still has a login user, so repeated calls while logged out
        // do nothing.
        if (TextUtils.isEmpty(name)) {
            if (user != null) {
                api.logout();
            }
        } else if (user == null || !name.equals(user.getName())) {
            api.login(name);
        }
    }

    /**
     * Delegates are registered on the Gotye client itself, so they receive its events until
     * removeListener is called with the same object.
     */
    public void addListener(GotyeDelegate delegate) {
        GotyeAPI.getInstance().addListener(delegate);
    }

    public void removeListener(GotyeDelegate delegate) {
        GotyeAPI.getInstance().removeListener(delegate);
    }

    /** 1 when logged in. */
    public int isOnline() {
        return GotyeAPI.getInstance().isOnline();
    }

    public GotyeUser getLoginUser() {
        return GotyeAPI.getInstance().getLoginUser();
    }

    /**
     * The flag is passed through unchanged; the result comes from the Gotye client.
     */
    public GotyeUser getUserDetail(GotyeUser user, boolean forceRequest) {
        return GotyeAPI.getInstance().getUserDetail(user, forceRequest);
    }

    public GotyeGroup getGroupDetail(GotyeGroup group, boolean forceRequest) {
        return GotyeAPI.getInstance().getGroupDetail(group, forceRequest);
    }

    public void reqGroupList() {
        GotyeAPI.getInstance().reqGroupList();
    }

    public List<GotyeChatTarget> getSessionList() {
        return GotyeAPI.getInstance().getSessionList();
    }

    public int getUnreadMessageCount(GotyeChatTarget target) {
        return GotyeAPI.getInstance().getUnreadMessageCount(target);
    }

    /**
     * The flag is passed through unchanged; the result comes from the Gotye client.
     */
    public void markMessagesAsRead(GotyeChatTarget target, boolean notifyServer) {
        GotyeAPI.getInstance().markMessagesAsRead(target, notifyServer);
    }

    /**
     * The flag is passed through unchanged; the result comes from the Gotye client.
     */
    public void deleteSession(GotyeChatTarget target, boolean removeMessages) {
        GotyeAPI.getInstance().deleteSession(target, removeMessages);
    }

    public GotyeMessage getLastMessage(GotyeChatTarget target) {
        return GotyeAPI.getInstance().getLastMessage(target);
    }

    /** The session's messages, oldest first. */
    public List<GotyeMessage> getMessageList(GotyeChatTarget target) {
        return GotyeAPI.getInstance().getMessageList(target);
    }

    public void deleteMessage(GotyeMessage message) {
        GotyeAPI.getInstance().deleteMessage(message);
    }

    /** Sends and stores the message; onSendMessage follows. */
    public int sendMessage(GotyeMessage message) {
        // Returns the Gotye client's result code unchanged.
        return GotyeAPI.getInstance().sendMessage(message);
    }
}
