/*
 * Holds the fields for one house in a second-hand house list message: id, title, picture, layout,
 * area, room and floor, and price. Every field has a plain getter and setter.
 */
package com.pingan.im.imlibrary.business.bean;

/**
 * One house of an IMEsfMsgBean.
 */
public class IMEsfInfoBean {
    /**
     * Identifies the house.
     */
    private String houseID;
    private String title;
    private String imgUrl;
    private String houseType;
    private String area;
    /**
     * Room number, current floor and total floor are all strings, so any formatting is up to
     * whoever sets them.
     */
    private String roomNo;
    private String currentFloor;
    private String totalFloor;
    /**
     * Price and its unit are kept apart, so the amount can be shown with whatever unit the sender
     * gave.
     */
    private String totalPrice;
    private String totalPriceUnit;
    /**
     * The only numeric field. Its values are set by the sender and are not interpreted here.
     */
    private int resourceType;

    public String getHouseID() { return houseID; }
    public void setHouseID(String houseID) { this.houseID = houseID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getHouseType() { return houseType; }
    public void setHouseType(String houseType) { this.houseType = houseType; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getRoomNo() { return roomNo; }
    public void setRoomNo(String roomNo) { this.roomNo = roomNo; }
    public String getCurrentFloor() { return currentFloor; }
    public void setCurrentFloor(String currentFloor) { this.currentFloor = currentFloor; }
    public String getTotalFloor() { return totalFloor; }
    public void setTotalFloor(String totalFloor) { this.totalFloor = totalFloor; }
    public String getTotalPrice() { return totalPrice; }
    public void setTotalPrice(String totalPrice) { this.totalPrice = totalPrice; }
    public String getTotalPriceUnit() { return totalPriceUnit; }
    public void setTotalPriceUnit(String totalPriceUnit) { this.totalPriceUnit = totalPriceUnit; }
    public int getResourceType() { return resourceType; }
    public void setResourceType(int resourceType) { this.resourceType = resourceType; }
}
