/*
 * Keeps the logged-in user's fields as static strings, mirrors them in SharedPreferences, and
 * pushes them into UserSession. init loads the stored values and saves the context; saveUserInfo
 * writes the non-null fields; clear wipes the session, the statics and the stored keys. clear uses
 * the context saved by init, so init must run first. getUserInfo builds a fresh bean from the
 * statics.
 */
package com.fenralia.common.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.haofang.statsdk.sp.SharedPreferencesHelper;

public class UserPrefs {
    private static Context appContext;
    /**
     * Read directly by AppServerRequest and RequestHeaders. They are null before init and after
     * clear.
     */
    public static String userId, token, phoneNum, cityId, um, wechatName, chatId, role, name;

    public static void init(Context context) {
        appContext = context;

        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(appContext);

        userId = helper.getString("user_id");
        token = helper.getString("user_token");
        phoneNum = helper.getString("user_phonenum");
        um = helper.getString("user_um");
        cityId = helper.getString("user_cityid");
        wechatName = helper.getString("user_wechatname");
        chatId = helper.getString("user_chatid");
        role = helper.getString("user_role");
        name = helper.getString("user_name");

        // The session is only set, and its observers only notified, when a stored user id exists.
        if (!TextUtils.isEmpty(userId)) {
            UserInfoBean bean = new UserInfoBean();
            bean.iUserID = userId;
            bean.sToken = token;
            bean.sMobile = phoneNum;
            bean.sUm = um;
            bean.cityId = cityId;
            bean.sChatID = chatId;
            bean.sWechat = wechatName;
            bean.sRole = role;
            bean.sName = name;
            UserSession.getInstance().setUserInfo(bean);
        }
    }


    /**
     * The session gets the whole bean first, so observers see it before the statics and
     * preferences change. Null fields are skipped and keep their old values; e.g. a bean holding
     * only sToken updates token, while userId and the rest stay as they were.
     */
    public static void saveUserInfo(Context context, UserInfoBean userInfoBean) {
        //更新内存
        UserSession.getInstance().setUserInfo(userInfoBean);

        //缓存更新
        if (null != userInfoBean.iUserID) {
            SharedPreferencesHelper.getInstance(context).putString("user_id", userInfoBean.iUserID);
            UserPrefs.userId = userInfoBean.iUserID;
        }
        if (null != userInfoBean.sToken) {
            SharedPreferencesHelper.getInstance(context).putString("user_token", userInfoBean.sToken);
            UserPrefs.token = userInfoBean.sToken;
        }
        if (null != userInfoBean.sMobile) {
            SharedPreferencesHelper.getInstance(context).putString("user_phonenum", userInfoBean.sMobile);
            UserPrefs.phoneNum = userInfoBean.sMobile;
        }
        if (null != userInfoBean.cityId) {
            SharedPreferencesHelper.getInstance(context).putString("user_cityid", userInfoBean.cityId);
            UserPrefs.cityId = userInfoBean.cityId;
        }
        if (null != userInfoBean.sUm) {
            SharedPreferencesHelper.getInstance(context).putString("user_um", userInfoBean.sUm);
            UserPrefs.um = userInfoBean.sUm;
        }
        if (null != userInfoBean.sWechat) {
            SharedPreferencesHelper.getInstance(context).putString("user_wechatname", userInfoBean.sWechat);
            UserPrefs.wechatName = userInfoBean.sWechat;
        }
        if (null != userInfoBean.sChatID) {
            SharedPreferencesHelper.getInstance(context).putString("user_chatid", userInfoBean.sChatID);
            UserPrefs.chatId = userInfoBean.sChatID;
        }
        if (null != userInfoBean.sRole) {
            SharedPreferencesHelper.getInstance(context).putString("user_role", userInfoBean.sRole);
            UserPrefs.role = userInfoBean.sRole;
        }
        if (null != userInfoBean.sName) {
            SharedPreferencesHelper.getInstance(context).putString("user_name", userInfoBean.sName);
            UserPrefs.name = userInfoBean.sName;
        }

    }


    public static void clear() {

        // Observers get null before the statics are cleared.
        UserSession.getInstance().setUserInfo(null);

        UserPrefs.userId = null;
        UserPrefs.token = null;
        UserPrefs.phoneNum = null;
        UserPrefs.cityId = null;
        UserPrefs.um = null;
        UserPrefs.wechatName = null;
        UserPrefs.chatId = null;
        UserPrefs.role = null;
        UserPrefs.name = null;

        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_id");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_token");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_phonenum");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_um");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_cityid");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_wechatname");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_chatid");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_role");
        SharedPreferencesHelper.getInstance(appContext).removeByKey("user_name");
    }


    public static UserInfoBean getUserInfo() {
        UserInfoBean userInfoBean = null;
        // Returns null when no user id is set, and logs an error.
        if (TextUtils.isEmpty(userId)) {
            Log.e("UserInfo", "UserInfo.getUserInfo() 返回 空。可能没有登录，也可能使用之前没有初始化");
        } else {
            // A new bean is built on each call, so changing it does not touch the statics.
            userInfoBean = new UserInfoBean();
            userInfoBean.iUserID = userId;
            userInfoBean.sToken = token;
            userInfoBean.sMobile = phoneNum;
            userInfoBean.cityId = cityId;
            userInfoBean.sUm = um;
            userInfoBean.sWechat = wechatName;
            userInfoBean.sChatID = chatId;
            userInfoBean.sRole = role;
            userInfoBean.sName = name;
            // Matches the app_id that AppServerRequest sends.
            userInfoBean.sAppId = 4;
        }
        return userInfoBean;
    }

}
