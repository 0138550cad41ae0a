package com.pingan.im.imlibrary.business.bean;

/**
 * User data of a block notice (msgType 3): block "1" blocks the other side, any other value lifts it.
 */
public class IMBlockBean {
    private int msgType = 3;
    private String block;

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getBlock() { return block; }
    public void setBlock(String block) { this.block = block; }
}
