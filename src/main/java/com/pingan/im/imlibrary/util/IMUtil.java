package com.pingan.im.imlibrary.util;

public class IMUtil {

    /** Baidu's static map image centred on the point, with a marker on it. */
    public static String getBaiduMapLocationUrl(String lat, String lng) {
        String point = lng + "," + lat;
        return "http://api.map.baidu.com/staticimage?width=400&height=200&zoom=17&center=" + point
                + "&markers=" + point;
    }
}
