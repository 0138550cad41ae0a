/*
 * Plain data holder with private fields. Each field has a getter and a setter named after it, with
 * the first letter raised and underscores kept, e.g. house_id gives getHouse_id. There is no logic
 * or validation, so unset strings stay null and numbers stay 0.
 */
package com.pingan.im.imlibrary.business.p2p.bean;

/**
 * One second-hand house as a house list hands it to ChatPageFragment.sendEsfHouseMessage.
 */
public class EsfHouseListItemBean {
    /**
     * house_id is a long, and the only other number, total_floor, is an int. current_floor,
     * housing_area and total_price are kept as text.
     */
    private long house_id;
    private String xq_name;
    private String room_location;
    private String room_pic;
    private String layout;
    private String housing_area;
    private String current_floor;
    private int total_floor;
    /**
     * The price and its unit are separate strings; nothing in this class joins them.
     */
    private String total_price;
    private String total_price_unit;

    public long getHouse_id() { return house_id; }
    public void setHouse_id(long house_id) { this.house_id = house_id; }
    public String getXq_name() { return xq_name; }
    public void setXq_name(String xq_name) { this.xq_name = xq_name; }
    public String getRoom_location() { return room_location; }
    public void setRoom_location(String room_location) { this.room_location = room_location; }
    public String getRoom_pic() { return room_pic; }
    public void setRoom_pic(String room_pic) { this.room_pic = room_pic; }
    public String getLayout() { return layout; }
    public void setLayout(String layout) { this.layout = layout; }
    public String getHousing_area() { return housing_area; }
    public void setHousing_area(String housing_area) { this.housing_area = housing_area; }
    public String getCurrent_floor() { return current_floor; }
    public void setCurrent_floor(String current_floor) { this.current_floor = current_floor; }
    public int getTotal_floor() { return total_floor; }
    public void setTotal_floor(int total_floor) { this.total_floor = total_floor; }
    public String getTotal_price() { return total_price; }
    public void setTotal_price(String total_price) { this.total_price = total_price; }
    public String getTotal_price_unit() { return total_price_unit; }
    public void setTotal_price_unit(String total_price_unit) { this.total_price_unit = total_price_unit; }
}
