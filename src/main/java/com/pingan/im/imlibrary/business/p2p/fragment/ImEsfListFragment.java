/*
 * A confirmation dialog that lists the houses of an IMEsfMsgBean in a RecyclerView. Cancel only
 * closes it, while confirm posts an EventActionBean carrying the same bean on the default EventBus
 * and then closes. The bean must be set through newInstance or setHouseMsgBean before the view is
 * created, because onCreateView reads its list.
 */
package com.pingan.im.imlibrary.business.p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenralia.im.R;
import com.pingan.im.imlibrary.EventBaseBean.EventActionBean;
import com.pingan.im.imlibrary.business.bean.IMEsfMsgBean;
import com.pingan.im.imlibrary.business.p2p.adapter.ImEsfHouseAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks before a list of second-hand houses is sent; the confirm posts
 * ACTION_SEND_IM_ESF_HOUSE_MESSAGE_CONFIRM with the message bean.
 */
public class ImEsfListFragment extends DialogFragment {

    /**
     * Kept in a field rather than in the arguments Bundle, so it lives only as long as this
     * instance.
     */
    private IMEsfMsgBean houseMsgBean;

    public static ImEsfListFragment newInstance(IMEsfMsgBean houseMsgBean) {
        ImEsfListFragment fragment = new ImEsfListFragment();
        fragment.houseMsgBean = houseMsgBean;
        return fragment;
    }

    public void setHouseMsgBean(IMEsfMsgBean houseMsgBean) {
        this.houseMsgBean = houseMsgBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_fragment_im_esf_list, container, false);
        RecyclerView houses = view.findViewById(R.id.rv_esf_houses);
        houses.setLayoutManager(new LinearLayoutManager(getContext()));
        houses.setAdapter(new ImEsfHouseAdapter(getContext(), houseMsgBean.getList()));
        view.findViewById(R.id.btn_esf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_esf_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is what a subscriber matches on, and obj carries the bean the
                // dialog showed.
                EventActionBean event = new EventActionBean("ACTION_SEND_IM_ESF_HOUSE_MESSAGE_CONFIRM");
                event.obj = houseMsgBean;
                EventBus.getDefault().post(event);
                // dismissAllowingStateLoss lets the dialog close even if the host's state has
                // already been saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
