package com.fenralia.ztzs.api.javascript;

import com.alibaba.fastjson.annotation.JSONField;

public class WXPayBean {

    /**
     * appid : <WECHAT_APP_ID>
     * noncestr : 1ce91813f72b19d31e28fc16f7ee5c98
     * package : Sign=WXPay
     * partnerId : ******
     * prepayid : wx20150310141815d22ff66f530068478317
     * sign : 9AE97EC1391AB56B94C2F60F5B3D9621
     * timestamp : 1425967094
     * call : WeixinJSBridge.invoke
     */

    public String appid;
    public String noncestr;
    @JSONField(name = "package")
    public String packageX;
    public String partnerId;
    public String prepayid;
    public String sign;
    public String timestamp;
}
