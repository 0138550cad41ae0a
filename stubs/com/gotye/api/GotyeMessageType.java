/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: the kinds of message.
 */
package com.gotye.api;

public enum GotyeMessageType {
    GotyeMessageTypeText,
    GotyeMessageTypeImage,
    GotyeMessageTypeUserData
}
