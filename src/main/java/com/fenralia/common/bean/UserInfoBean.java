package com.fenralia.common.bean;

/**
 * The logged-in user, as the server and the pages hand it over.
 */
public class UserInfoBean {
    public String iUserID;
    public String sToken;
    public String sMobile;
    public String sUm;
    public String cityId;
    public String sWechat;
    public String sChatID;
    public String sRole;
    public String sName;
    public int sAppId;
}
