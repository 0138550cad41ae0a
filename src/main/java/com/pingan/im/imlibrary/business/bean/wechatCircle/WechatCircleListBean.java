package com.pingan.im.imlibrary.business.bean.wechatCircle;

import java.util.List;

/**
 * One page of circles and the number of circles in all.
 */
public class WechatCircleListBean {

    public int total;
    public List<WechatCircleTargetBean> list;

    public int getTotal() {
        return total;
    }

    public List<WechatCircleTargetBean> getList() {
        return list;
    }
}
