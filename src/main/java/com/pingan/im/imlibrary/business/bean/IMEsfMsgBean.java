package com.pingan.im.imlibrary.business.bean;

import java.util.ArrayList;

/**
 * User data of a second-hand house list message (msgType 5); sopType 2 marks a customer's enquiry.
 */
public class IMEsfMsgBean {
    private int msgType;
    private int sopType;
    private ArrayList<IMEsfInfoBean> list;

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public int getSopType() { return sopType; }
    public void setSopType(int sopType) { this.sopType = sopType; }
    public ArrayList<IMEsfInfoBean> getList() { return list; }
    public void setList(ArrayList<IMEsfInfoBean> list) { this.list = list; }
}
