/*
 * Holds a page's setLeftItem request as parsed from JSON: type picks the left title-bar item, and
 * data carries the city name and URL it uses. The snake_case accessor names keep the property
 * names equal to the JSON keys.
 */
package com.fenralia.ztzs.api.javascript;

/**
 * setLeftItem: {"type":"city"|"empty","data":{"city_name":..,"url":..}}
 */
public class TitleBarLeftItemBean {

    private String type;
    private Data data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String city_name;
        private String url;

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
