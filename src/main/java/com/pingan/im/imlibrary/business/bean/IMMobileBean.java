package com.pingan.im.imlibrary.business.bean;

/**
 * The IM server's answer for calling a chat partner: whether a call is allowed, the number to
 * dial, or the text to show instead.
 */
public class IMMobileBean {

    public int can_call;
    public String mobile;
    public String toast;

    public int getCan_call() {
        return can_call;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToast() {
        return toast;
    }
}
