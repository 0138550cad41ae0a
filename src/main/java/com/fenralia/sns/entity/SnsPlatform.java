package com.fenralia.sns.entity;

/**
 * The places a page can be shared to, with the channel name stats record and the label the share popup shows.
 */
public enum SnsPlatform {
    SMS("sms", "短信"),
    WEIXIN("weixin", "微信"),
    WEIXIN_CIRCLE("weixin_circle", "朋友圈"),
    COPY("copy", "复制链接");

    final String channelName;
    final String label;

    SnsPlatform(String channelName, String label) {
        this.channelName = channelName;
        this.label = label;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLabel() {
        return label;
    }
}
