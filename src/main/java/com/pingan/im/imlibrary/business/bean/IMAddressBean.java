/*
 * Carries the address text and coordinates of a location message in its user data, tagged with
 * msgType 1.
 */
package com.pingan.im.imlibrary.business.bean;

/**
 * User data of a location message (msgType 1): the address and its coordinates.
 */
public class IMAddressBean {
    /**
     * Starts at 1, so a freshly built bean is already tagged as a location message.
     */
    private int msgType = 1;
    private String address;
    /**
     * Latitude and longitude are kept as strings, just as they are carried in the message data.
     */
    private String lat;
    private String lng;

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
}
