/*
 * Concrete chat page presenter. Each call to getmChatPageModel returns a new ChatPageModel bound
 * to the stored context, and the token is read from the current user session.
 */
package com.pingan.im.imlibrary.business.p2p;

import android.content.Context;

import com.pingan.im.imlibrary.business.p2p.model.IChatPageModel;
import com.pingan.im.imlibrary.business.p2p.presenter.AbsBaseChatPagePresenterImpl;
import com.fenralia.common.user.UserSession;

public class ChatPagePresenterImpl extends AbsBaseChatPagePresenterImpl{

    public ChatPagePresenterImpl(Context context) {
        super(context);
    }


    @Override
    public IChatPageModel getmChatPageModel() {
        return new ChatPageModel(mContext);
    }

    @Override
    public String getToken() {
        return UserSession.getInstance().getUserInfo().sToken;
    }
}
