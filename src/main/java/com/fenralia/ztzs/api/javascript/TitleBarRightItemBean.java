/*
 * Holds a page's setRightItem request as parsed from JSON: type selects the right title-bar item.
 * The one data object carries the fields that any of the types may use, and the ones a type does
 * not send stay null or zero. Accessor names keep the JSON's snake_case keys, so properties map by
 * name.
 */
package com.fenralia.ztzs.api.javascript;

/**
 * setRightItem: {"type":"msgcenter"|"hyperlink"|"generic"|"empty",
 * "data":{"unread_count":..,"url":..,"title":..,"jsfunc":..,"jsparams":..}}
 */
public class TitleBarRightItemBean {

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
        /**
         * A primitive int, so a missing unread_count reads as 0 rather than null.
         */
        private int unread_count;
        private String url;
        private String title;
        /**
         * jsfunc and jsparams are kept as plain strings; nothing here parses jsparams.
         */
        private String jsfunc;
        private String jsparams;

        public int getUnread_count() {
            return unread_count;
        }

        public void setUnread_count(int unread_count) {
            this.unread_count = unread_count;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getJsfunc() {
            return jsfunc;
        }

        public void setJsfunc(String jsfunc) {
            this.jsfunc = jsfunc;
        }

        public String getJsparams() {
            return jsparams;
        }

        public void setJsparams(String jsparams) {
            this.jsparams = jsparams;
        }
    }
}
