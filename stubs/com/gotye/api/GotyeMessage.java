/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: one message (text, image
 * or user data) from the logged-in user to a user or a group; GotyeAPI.sendMessage stores it.
 */
package com.gotye.api;

import java.io.Serializable;

public class GotyeMessage implements Serializable {

    public static final int STATUS_CREATED = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_SEND_FAILED = 2;

    long dbId;
    GotyeUser sender;
    GotyeChatTarget receiver;
    long date;
    int status = STATUS_CREATED;
    GotyeMessageType type;
    String text;
    String mediaPath;
    byte[] userData;

    GotyeMessage(GotyeMessageType type, GotyeUser sender, GotyeChatTarget receiver) {
        this.type = type;
        this.sender = sender;
        this.receiver = receiver;
        this.date = System.currentTimeMillis() / 1000;
    }

    public static GotyeMessage createTextMessage(GotyeChatTarget receiver, String text) {
        GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeText, GotyeAPI.getInstance().getLoginUser(), receiver);
        message.text = text;
        return message;
    }

    public static GotyeMessage createImageMessage(GotyeChatTarget receiver, String imagePath) {
        GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeImage, GotyeAPI.getInstance().getLoginUser(), receiver);
        message.mediaPath = imagePath;
        return message;
    }

    /** The first length bytes of data are the message. */
    public static GotyeMessage createUserDataMessage(GotyeChatTarget receiver, byte[] data, int length) {
        GotyeMessage message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeUserData, GotyeAPI.getInstance().getLoginUser(), receiver);
        message.userData = java.util.Arrays.copyOf(data, length);
        return message;
    }

    public GotyeUser getSender() {
        return sender;
    }

    /** Seconds since 1970. */
    public long getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public GotyeMessageType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public byte[] getUserData() {
        return userData;
    }
}
