/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: an IM group, known by
 * its id; its name comes with its details.
 */
package com.gotye.api;

public class GotyeGroup extends GotyeChatTarget {

    boolean gotDetail;

    public GotyeGroup(long groupId) {
        super(GotyeChatTargetType.GotyeChatTargetTypeGroup, groupId, null);
    }

    public long getGroupID() {
        return id;
    }

    public String getGroupName() {
        return name;
    }

    public boolean hasGotDetail() {
        return gotDetail;
    }
}
