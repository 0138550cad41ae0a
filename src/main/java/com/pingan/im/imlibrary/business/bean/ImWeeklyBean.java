/*
 * Holds the data of a report card message: its title, subtitle, time range and the page to open.
 * The msgType field tells which kind of report the card is.
 */
package com.pingan.im.imlibrary.business.bean;

/**
 * User data of a report card: weekly summary (msgType 7), sign list (8) or monthly report (9).
 */
public class ImWeeklyBean {
    /**
     * Unlike IMAddressBean, this has no default, so the sender must set 7, 8 or 9.
     */
    private int msgType;
    private String title;
    private String subTitle;
    private String timeInterval;
    /**
     * The address the card opens when tapped.
     */
    private String showPageUrl;

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getTimeInterval() { return timeInterval; }
    public void setTimeInterval(String timeInterval) { this.timeInterval = timeInterval; }
    public String getShowPageUrl() { return showPageUrl; }
    public void setShowPageUrl(String showPageUrl) { this.showPageUrl = showPageUrl; }
}
