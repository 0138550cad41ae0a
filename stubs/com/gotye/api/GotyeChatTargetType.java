/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: the kinds of chat target.
 */
package com.gotye.api;

public enum GotyeChatTargetType {
    GotyeChatTargetTypeUser,
    GotyeChatTargetTypeGroup
}
