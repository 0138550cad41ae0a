package com.fenralia.ztzs.api.javascript;

public class ShareInfoBean {

    /**
     * commonShare : wechat
     * content :
     * downUrl :
     * img :
     * title :
     */

    public String type; //分享样式，
    public String content;
    public String downUrl;
    public String img;
    public String title;

    public String H5referPageId;
    public String H5pageId;
}
