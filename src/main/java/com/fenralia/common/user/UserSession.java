/*
 * Lazily created singleton that holds the current user bean and a list of observers. Each call to
 * setUserInfo, made by UserPrefs on init, save and clear, passes the new value to every registered
 * observer.
 */
package com.fenralia.common.user;

import com.fenralia.common.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class UserSession {

    private List<UserInfoObserver> observers = new ArrayList<>();
    private UserInfoBean userInfo;

    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }

        return instance;
    }

    /**
     * Never returns null: when no user is set, including after setUserInfo(null), an empty bean is
     * created and kept.
     */
    public UserInfoBean getUserInfo() {
        if (userInfo == null) {
            this.userInfo = new UserInfoBean();
        }

        return userInfo;
    }

    /**
     * Rejects null with IllegalArgumentException and a second registration of the same observer
     * with IllegalStateException.
     */
    public void registerObserver(UserInfoObserver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (observers) {
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            observers.add(observer);
        }
    }

    public void unregisterObserver(UserInfoObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void clearObservers() {
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * Every registered observer is called in registration order, even when the value is null or
     * unchanged.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        for (UserInfoObserver observer : observers) {
            observer.onChanged(userInfo);
        }
    }


}
