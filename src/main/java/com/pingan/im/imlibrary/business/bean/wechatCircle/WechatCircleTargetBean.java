package com.pingan.im.imlibrary.business.bean.wechatCircle;

import java.util.List;

/**
 * A circle: its id on the server, the id of its IM group, its name and its members' avatars.
 */
public class WechatCircleTargetBean {

    public long group_id;
    public long im_group_id;
    public String name;
    public List<String> img_list;

    public long getGroup_id() {
        return group_id;
    }

    public long getIm_group_id() {
        return im_group_id;
    }

    public String getName() {
        return name;
    }

    public List<String> getImg_list() {
        return img_list;
    }
}
