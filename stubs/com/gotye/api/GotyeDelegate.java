/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: the callbacks of the IM
 * client, all delivered on the main thread; a listener overrides the ones it needs.
 */
package com.gotye.api;

import java.util.List;

public class GotyeDelegate {

    public void onLogin(int code, GotyeUser user) {
    }

    public void onLogout(int code) {
    }

    public void onReconnecting(int code, GotyeUser user) {
    }

    public void onGetUserDetail(int code, GotyeUser user) {
    }

    public void onGetGroupDetail(int code, GotyeGroup group) {
    }

    public void onGetGroupList(int code, List<GotyeGroup> groups) {
    }

    public void onSendMessage(int code, GotyeMessage message) {
    }
}
