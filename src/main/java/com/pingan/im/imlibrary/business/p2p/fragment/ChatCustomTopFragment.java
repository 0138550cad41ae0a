/*
 * Inflates a single TextView and labels it from the GotyeUser passed as the serializable "sender"
 * argument, so the fragment must be created with that argument set.
 */
package com.pingan.im.imlibrary.business.p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralia.im.R;
import com.gotye.api.GotyeUser;

/**
 * The bar above a customer chat: who the customer is (the "sender" argument).
 */
public class ChatCustomTopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.lib_fragment_chat_custom_top, container, false);
        GotyeUser sender = (GotyeUser) getArguments().getSerializable("sender");
        String nickname = sender.getNickname();
        // With no nickname only the account name shows; otherwise both appear, e.g. nickname
        // "nick" and name "u42" give "nick（u42）".
        view.setText(TextUtils.isEmpty(nickname) ? sender.getName() : nickname + "（" + sender.getName() + "）");
        return view;
    }
}
