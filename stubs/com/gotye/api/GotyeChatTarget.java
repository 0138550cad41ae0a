/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: what a chat is held
 * with, a user or a group. Serializable, as targets travel as Intent extras.
 */
package com.gotye.api;

import java.io.Serializable;

public class GotyeChatTarget implements Serializable {

    protected final GotyeChatTargetType type;
    protected long id;
    protected String name;
    protected String info;

    protected GotyeChatTarget(GotyeChatTargetType type, long id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public GotyeChatTargetType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /** Users are told apart by name, groups by id. */
    String key() {
        return type == GotyeChatTargetType.GotyeChatTargetTypeGroup ? "g:" + id : "u:" + name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GotyeChatTarget && key().equals(((GotyeChatTarget) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
