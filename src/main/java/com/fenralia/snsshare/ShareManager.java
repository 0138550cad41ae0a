/*
 * Builds a popup row of platform icons at the bottom of an Activity's window; a tap tells the
 * listener the choice, performs that platform's share and closes the popup. share() picks the
 * action per platform: SMS opens a messaging app with the content and link, WeChat sends a webpage
 * message to a chat or to moments, copy puts the link on the clipboard and shows a toast.
 */
package com.fenralia.snsshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenralia.sns.entity.SnsPlatform;
import com.fenralia.ztzs.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shows the share popup and performs the chosen share: SMS intent, WeChat through its SDK, or the
 * link copied to the clipboard.
 */
public final class ShareManager {
    /** The same placeholder app id the bridge's WeChat calls use. */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static methods only; no instances.
     */
    private ShareManager() {
    }

    public static String getChannelName(SnsPlatform platform) {
        return platform.getChannelName();
    }

    /** context must be an Activity: the popup shows at the bottom of its window. */
    public static void showSharePopup(final Context context, ShareViewIcons icons, final ShareBean shareBean,
                                      final IShare.OnItemClickListener listener, PopupWindow.OnDismissListener onDismissListener) {
        // The cast throws ClassCastException for a non-Activity context; the decor view anchors
        // the popup and is passed to the listener.
        final View parent = ((Activity) context).getWindow().getDecorView();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the popup's content; focusable true lets the popup take the back key and
        // touches.
        final PopupWindow pw = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // views and platforms are read by the same index, so item i shares to platform i and
        // platforms needs at least as many entries as views.
        for (int i = 0; i < icons.views.size(); i++) {
            final SnsPlatform platform = icons.platforms.get(i);
            View item = icons.views.get(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Runs before the share, so the listener learns the choice before any
                        // intent or WeChat request starts.
                        listener.onItemClick(pw, parent, platform);
                    }
                    share(context, platform, shareBean);
                    pw.dismiss();
                }
            });
            row.addView(item);
        }
        // A background drawable lets outside touches close the popup on older Android versions.
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.web_share_bg)));
        pw.setOutsideTouchable(true);
        if (onDismissListener != null) {
            pw.setOnDismissListener(onDismissListener);
        }
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    static void share(Context context, SnsPlatform platform, ShareBean shareBean) {
        switch (platform) {
            case SMS:
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                String body = shareBean.getShareContent();
                if (!TextUtils.isEmpty(shareBean.getShareWebUrl())) {
                    body = (body == null ? "" : body + " ") + shareBean.getShareWebUrl();
                }
                sms.putExtra("sms_body", body);
                context.startActivity(sms);
                break;
            case WEIXIN:
            case WEIXIN_CIRCLE:
                // A new WeChat API object is created and registered on each share.
                IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
                api.registerApp(WX_APP_ID);
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = shareBean.getShareWebUrl();
                WXMediaMessage message = new WXMediaMessage(page);
                message.title = shareBean.getShareTitle();
                message.description = shareBean.getShareContent();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond time makes each request's transaction id different.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                // WEIXIN goes to a chat, WEIXIN_CIRCLE to moments.
                req.scene = platform == SnsPlatform.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                break;
            case COPY:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title is only the clip's label; the url is the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText(shareBean.getShareTitle(), shareBean.getShareWebUrl()));
                Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
