/*
 * Holds the data of a house card and can be passed between Android components as a Parcelable. The
 * Parcel constructor reads back the fields that writeToParcel writes, in the same order. CREATOR
 * is the hook Android uses to rebuild instances and arrays of them from a Parcel.
 */
package com.pingan.im.imlibrary.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User data of a house card: a sent/received house (msgType 2) or a house detail offered for
 * sending (msgType 6). houseMsgType "2" marks a house that opens no detail page.
 */
public class IMHouseInfoBean implements Parcelable {
    private int msgType;
    private String id;
    private String title;
    private String imgUrl;
    private String houseType;
    private String price;
    private String priceUnit;
    private String region;
    private String area;
    /**
     * A string compared with "2", not a number like msgType.
     */
    private String houseMsgType;

    /**
     * Needed because declaring the Parcel constructor removes the default one.
     */
    public IMHouseInfoBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one int, then nine strings.
     * Reordering or adding a field on only one side would shift every later value.
     */
    protected IMHouseInfoBean(Parcel in) {
        msgType = in.readInt();
        id = in.readString();
        title = in.readString();
        imgUrl = in.readString();
        houseType = in.readString();
        price = in.readString();
        priceUnit = in.readString();
        region = in.readString();
        area = in.readString();
        houseMsgType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeInt(msgType);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeString(houseType);
        dest.writeString(price);
        dest.writeString(priceUnit);
        dest.writeString(region);
        dest.writeString(area);
        dest.writeString(houseMsgType);
    }

    @Override
    public int describeContents() {
        // The bean holds no file descriptors, so it reports no special contents.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild beans, and arrays of them, from
     * a Parcel.
     */
    public static final Creator<IMHouseInfoBean> CREATOR = new Creator<IMHouseInfoBean>() {
        @Override
        public IMHouseInfoBean createFromParcel(Parcel in) {
            return new IMHouseInfoBean(in);
        }

        @Override
        public IMHouseInfoBean[] newArray(int size) {
            return new IMHouseInfoBean[size];
        }
    };

    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getHouseType() { return houseType; }
    public void setHouseType(String houseType) { this.houseType = houseType; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getPriceUnit() { return priceUnit; }
    public void setPriceUnit(String priceUnit) { this.priceUnit = priceUnit; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getHouseMsgType() { return houseMsgType; }
    public void setHouseMsgType(String houseMsgType) { this.houseMsgType = houseMsgType; }
}
