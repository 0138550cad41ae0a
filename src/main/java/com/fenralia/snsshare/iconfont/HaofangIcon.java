package com.fenralia.snsshare.iconfont;

/**
 * Icon glyphs of the share popup: plain placeholder characters.
 */
public final class HaofangIcon {
    public static final String SHARE_MESSAGR = "✉";
    public static final String WEIXIN = "◎";
    public static final String WEIXIN_CIRCLE = "◉";
    public static final String COPY_LINK = "⎘";

    private HaofangIcon() {
    }
}
