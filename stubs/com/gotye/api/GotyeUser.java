/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: an IM user, known by its
 * name; the nickname comes with its details.
 */
package com.gotye.api;

public class GotyeUser extends GotyeChatTarget {

    String nickname;
    boolean gotDetail;

    public GotyeUser(String name) {
        super(GotyeChatTargetType.GotyeChatTargetTypeUser, 0, name);
    }

    public String getNickname() {
        return nickname;
    }

    public boolean hasGotDetail() {
        return gotDetail;
    }
}
