/*
 * Called by UserSession.setUserInfo with the new user, which may be null.
 */
package com.fenralia.common.user;

import com.fenralia.common.bean.UserInfoBean;

public interface UserInfoObserver {
    void onChanged(UserInfoBean user);
}
