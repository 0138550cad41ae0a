/*
 * Holds what a share sends; ShareManager reads the title, content and web url to build the SMS
 * text, the WeChat webpage message and the copied clip.
 */
package com.fenralia.snsshare;

/**
 * What a share carries: title, text, link and icon.
 */
public class ShareBean {
    private String shareTitle;
    /**
     * Becomes the SMS body and the WeChat description.
     */
    private String shareContent;
    /**
     * Appended to the SMS text, used as the WeChat webpage url and copied as the clip text.
     */
    private String shareWebUrl;
    private String shareIconUrl;
    private int shareIconResId;
    private ShareDetailBean shareDetailBean;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareWebUrl() {
        return shareWebUrl;
    }

    public void setShareWebUrl(String shareWebUrl) {
        this.shareWebUrl = shareWebUrl;
    }

    public void setShareIconUrl(String shareIconUrl) {
        this.shareIconUrl = shareIconUrl;
    }

    public void setShareIconResId(int shareIconResId) {
        this.shareIconResId = shareIconResId;
    }

    public void setShareDetailBean(ShareDetailBean shareDetailBean) {
        this.shareDetailBean = shareDetailBean;
    }
}
