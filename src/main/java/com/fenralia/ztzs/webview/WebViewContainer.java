/*
 * A LinearLayout that wraps a BaseWebView with a title bar, a load-progress bar and an
 * error/reload pane, and answers named calls from page JavaScript through the jsbridge. init
 * inflates the layout, hooks this view up as the web view's progress, error and page-lifecycle
 * listener, and registers every bridge handler before any page is loaded. Each handler parses the
 * JSON string from the page, acts on user prefs, the title bar, EventBus, the location client,
 * file storage, sharing or WeChat, and most answer through the CallBackFunction with a serialized
 * ApiResponse. The host must call setLocationClient before a page asks for a location, and
 * unRegisterLocationListener when it is done with this view.
 */
package com.fenralia.ztzs.webview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.route.StringHolder;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.core.PaStatInterface;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.jsbridge.BridgeHandler;
import com.fenralia.jsbridge.CallBackFunction;
import com.fenralia.jsbridge.client.BaseWebViewClient;
import com.fenralia.jsbridge.client.BridgeChromeClient;
import com.fenralia.network.api.ApiResponse;
import com.fenralia.network.api.request.HttpFileRequest;
import com.fenralia.network.EmptyRequestListener;
import com.fenralia.network.HttpNetworkManager;
import com.fenralia.network.NetworkError;
import com.fenralia.sns.entity.SnsPlatform;
import com.fenralia.snsshare.IShare;
import com.fenralia.snsshare.ShareBean;
import com.fenralia.snsshare.ShareDetailBean;
import com.fenralia.snsshare.ShareManager;
import com.fenralia.snsshare.ShareViewIcons;
import com.fenralia.snsshare.iconfont.HaofangIcon;
import com.fenralia.ztzs.R;
import com.fenralia.ztzs.UploadImgActivity;
import com.fenralia.ztzs.api.javascript.ApiEnvironmentBean;
import com.fenralia.ztzs.api.javascript.JSVersionNameResponse;
import com.fenralia.ztzs.api.javascript.LaunchAppBean;
import com.fenralia.ztzs.api.javascript.ReloadTabPageBean;
import com.fenralia.ztzs.api.javascript.SaveImageBean;
import com.fenralia.ztzs.api.javascript.SaveImageFromBase64StringBean;
import com.fenralia.ztzs.api.javascript.ShareInfoBean;
import com.fenralia.ztzs.api.javascript.TitleBarLeftItemBean;
import com.fenralia.ztzs.api.javascript.TitleBarRightItemBean;
import com.fenralia.ztzs.api.javascript.UploadImagesBean;
import com.fenralia.ztzs.api.javascript.WXPayBean;
import com.fenralia.ztzs.location.BaiduLocationListener;
import com.fenralia.ztzs.media.MediaFileWriter;
import com.fenralia.ztzs.widget.Titlebar;
import com.projectzero.android.library.DeviceInfo;
import com.projectzero.android.library.util.FileUtil;
import com.projectzero.android.library.util.JsonUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewContainer extends LinearLayout implements BridgeChromeClient.ProgressListener, BaseWebViewClient.ErrorListener, BaseWebViewClient.WebPageLifeCycleListener {
    public static final String TAG = "WebViewContainer";
    private Context mContext;
    private TextView mErrorMsgTv;
    private View mReloadRl;
    private ViewSwitcher mViewSwitcher;
    private Titlebar mTitlebar;
    private BaseWebView mWebView;
    private TitleBarRightItemBean mRightItem;
    private TitleBarLeftItemBean mLeftItem;
    /**
     * Set from page JavaScript through the "confirmStatus" handler; the host reads it with
     * getConfirmDialogStatus.
     */
    private boolean mConfirmDialogStatus;
    /**
     * Supplied by the host through setLocationClient; stays null until then, and getLocation
     * throws if it is still null.
     */
    private LocationClient mLocationClient;
    /**
     * Holds only the listener created by the latest "getLocation" call, so that
     * unRegisterLocationListener can detach it.
     */
    private BaiduLocationListener mBaiduLocationListener;
    private ProgressBar mProgressBar;
    /**
     * The running progress animation; onProgressChanged ends it and replaces it with a new set on
     * each progress report.
     */
    private AnimatorSet set = new AnimatorSet();
    private HttpNetworkManager httpManager;

    /**
     * Every constructor passes straight to its matching super constructor and then runs init, so
     * views, listeners and bridge handlers are set up the same way however the view is built.
     */
    public WebViewContainer(Context context) {
        super(context);
        init(context);
    }

    public WebViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public BaseWebView getWebView() {
        return mWebView;
    }

    public Titlebar getTitlebar() {
        return mTitlebar;
    }

    /**
     * The inflate call attaches the layout to this view because its third argument is true, which
     * is why the later findViewById calls find the title bar, progress bar, web view, switcher and
     * error pane as children.
     */
    private void init(Context context) {
        mContext = context;
        mTitlebar = (Titlebar) LayoutInflater.from(context)
                .inflate(R.layout.view_webview_container, this, true)
                .findViewById(R.id.view_webview_container_title_bar);
        mProgressBar = findViewById(R.id.view_webview_container_progress);
        mWebView = findViewById(R.id.view_webview_container_webview);
        mViewSwitcher = this.findViewById(R.id.viewSwitcher);
        mReloadRl = findViewById(R.id.reload_rl);
        mErrorMsgTv = findViewById(R.id.error_msg_tv);
        // This view is the receiver for progress, error and page start/finish callbacks, so those
        // callbacks drive the progress bar and the ViewSwitcher.
        mWebView.setOnProgressChangedListener(this);
        mWebView.setOnErrorListener(this);
        mWebView.addOnWebPageLifeCycleListener(this);

        // Tapping the error pane reloads the page; the reload then reaches onWebPageStarted, which
        // switches the display back to the web view.
        mReloadRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        // Handlers are registered here, during construction, so they are ready before the host
        // loads any URL.
        registerHandlersForJs();
        httpManager = new HttpNetworkManager<>();

        // Progress runs from 0 to 10000 instead of 0 to 100 so the animation in onProgressChanged
        // steps in finer increments; a web progress of 45 maps to 4500.
        mProgressBar.setMax(10000);
        mWebView.addJavascriptInterface(new SourceIdentifyInterface(context), "sourceIdentify");
        // Gives the crash reporter an adapter whose every method forwards to mWebView, so it can
        // read the URL, toggle JavaScript, load URLs and add its own interface on this web view.
        CrashReport.setJavascriptMonitor(new CrashReport.WebViewInterface() {

            @Override
            public String getUrl() {
                return mWebView.getUrl();
            }

            @Override
            public void setJavaScriptEnabled(boolean flag) {
                mWebView.getSettings().setJavaScriptEnabled(flag);
            }

            @Override
            public void loadUrl(String url) {
                mWebView.loadUrl(url);
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface javaScriptInterface, String name) {
                mWebView.addJavascriptInterface(javaScriptInterface, name);
            }

            @Override
            public CharSequence getContentDescription() {
                return mWebView.getContentDescription();
            }
        }, true);
        CrashReport.setUserId(UserPrefs.userId);

    }

    /**
     * Must be called before page JavaScript invokes "getLocation", or that handler throws a
     * NullPointerException.
     */
    public void setLocationClient(LocationClient locationClient) {
        this.mLocationClient = locationClient;
    }

    /**
     * A non-null listener exists only after a "getLocation" call, which itself requires
     * mLocationClient, so the client is non-null whenever the first call here runs. The lifecycle
     * listener is removed in all cases, whether or not a location was ever requested.
     */
    public void unRegisterLocationListener() {
        if (mBaiduLocationListener != null) {
            mLocationClient.unRegisterLocationListener(mBaiduLocationListener);
        }
        mWebView.removeOnWebPageLifeCycleListener(this);
    }

    /**
     * Each call registers one named bridge handler on mWebView; calling a name from page
     * JavaScript runs the matching handler.
     */
    private void registerHandlersForJs() {
        setUserInfo();//设置用户信息
        getUserInfo();//获取用户信息
        reloadTabPage();//重新加载tab页面
        getLocation();//获取定位数据
        saveImage();//保存图片
        launchApp();//调用app,目前只有微信
        callWXPay();//微信支付
        setLeftItem();//设置左边(位置)事件
        setRightItem();//设置右边(消息中心)事件
        closeWebContainer();//关闭当前WEBVIEW页面
        confirmStatus();//设置确认对话框状态
        getApiEnvironment();//获取环境是测试还是线上
        getVersionName();//获取当前的VersionName
        saveImageFromBase64String();//从BASE64字符串编码保存图片
        uploadImg();//上传图片
        logout();//退出登录
        share();//分享
        getAppUUID();//获取UUID
        getReferer();//获取上一个ReferPageId
    }

    /**
     * The upload parameters and the callback are handed to the hosting activity only when the
     * context is an UploadImgActivity; in any other host the call gets no reply.
     */
    private void uploadImg() {
        mWebView.registerHandler("uploadImages", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final UploadImagesBean uploadImagesBean = JsonUtil.parseObject(data, UploadImagesBean.class);
                if (null != function && mContext instanceof UploadImgActivity) {
                    ((UploadImgActivity) mContext).setUploadParams(uploadImagesBean.uploadId,
                            uploadImagesBean.channelName, uploadImagesBean.maxNum, function);
                }
            }
        });
    }

    /**
     * 原生存储接口(空实现)
     */
    private void nativeStorage() {
        mWebView.registerHandler("nativeStorage.getItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
        mWebView.registerHandler("nativeStorage.setItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
        mWebView.registerHandler("nativeStorage.removeItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
        mWebView.registerHandler("nativeStorage.clear", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
        mWebView.registerHandler("nativeStorage.length", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
    }

    /**
     * Prefs are cleared before saving so no field from a previous user survives alongside the new
     * data. The reply has code 0 and echoes the parsed user object as data.
     */
    private void setUserInfo() {
        mWebView.registerHandler("setUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UserPrefs.clear();
                UserInfoBean userInfoBean = JsonUtil.parseObject(data, UserInfoBean.class);
                UserPrefs.saveUserInfo(getContext(), userInfoBean);
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = 0;
                apiResponse.msg = "success";
                apiResponse.data = userInfoBean;
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Code is 0 with the stored user as data when prefs hold a user, else code 1 with null data.
     */
    private void getUserInfo() {
        mWebView.registerHandler("getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UserInfoBean userInfoBean = UserPrefs.getUserInfo();
                boolean isGetSuccess = (null != userInfoBean);
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = isGetSuccess ? 0 : 1;
                apiResponse.msg = isGetSuccess ? "用户获取成功" : "用户获取失败";
                apiResponse.data = userInfoBean;
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Clears the stored user and always replies with code 0.
     */
    private void logout() {
        mWebView.registerHandler("logout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UserPrefs.clear();
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = 0;
                apiResponse.msg = "用户信息已清除";
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * The type is compared to four tab names ignoring case, and each match posts its own
     * StringHolder event on the default EventBus for the tab screens to handle. An unmatched type
     * posts nothing, and the reply is code 0 either way.
     */
    private void reloadTabPage() {
        this.mWebView.registerHandler("reloadTabPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ReloadTabPageBean reloadTabPageBean = JsonUtil.parseObject(data, ReloadTabPageBean.class);
                if (reloadTabPageBean.type.equalsIgnoreCase("homePage")) {
                    EventBus.getDefault().post(new StringHolder("event_bus_message_reload_home_page"));
                } else if (reloadTabPageBean.type.equalsIgnoreCase("orderPage")) {
                    EventBus.getDefault().post(new StringHolder("event_bus_message_reload_order_page"));
                } else if (reloadTabPageBean.type.equalsIgnoreCase("msgCenter")) {
                    EventBus.getDefault().post(new StringHolder("event_bus_message_reload_msg_center"));
                } else if (reloadTabPageBean.type.equalsIgnoreCase("userCenter")) {
                    EventBus.getDefault().post(new StringHolder("event_bus_message_reload_usercenter_page"));
                }
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = 0;
                apiResponse.msg = "Reload tab page success";
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * No reply is sent here; the BaiduLocationListener holds the callback and a main-thread
     * Handler, and the result is delivered through them.
     */
    private void getLocation() {
        mWebView.registerHandler("getLocation", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                if (mLocationClient == null) {
                    throw new NullPointerException("调用 getLocation() 时 locationClient 不能为空，请调用 WebViewContainer.setLocationClient() 设置:" + ((Activity) getContext()).getPackageName() + " " + getContext());
                }
                // A new listener is made for each call, replacing the stored one, so the page's
                // callback for this call travels with its own listener.
                mBaiduLocationListener = new BaiduLocationListener(function, new Handler(Looper.getMainLooper()));
                mLocationClient.registerLocationListener(mBaiduLocationListener);
                // If the client is stopped, starting it produces a location; if it is already
                // running, requestLocation asks it for a fresh one.
                if (!mLocationClient.isStarted()) {
                    mLocationClient.start();
                } else {
                    mLocationClient.requestLocation();
                }
            }
        });
    }

    /**
     * The download finishes in the listener below; the reply to the page is sent only from there,
     * after success or failure.
     */
    private void saveImage() {
        mWebView.registerHandler("saveImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                SaveImageBean saveImageBean = JSON.parseObject(data, SaveImageBean.class);
                final String url = saveImageBean.url;
                HttpFileRequest httpRequest = new HttpFileRequest();
                httpRequest.url = url;
                httpManager.downloadFile(httpRequest, new EmptyRequestListener<InputStream>() {
                    // Set before sendResponseToJS runs, and read inside the posted Runnable to
                    // pick code 0 or 1 and the matching message.
                    private boolean isSuccess;

                    @Override
                    public void onSuccess(InputStream in) {
                        isSuccess = true;
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Images go to a folder named after the app label under the shared DCIM
                        // directory; mkdirs creates it on first use.
                        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + DeviceInfo.AppLabelName;
                        File dirFile = new File(dir);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // The file name is the URL's last path segment plus the current time in
                        // milliseconds, so "…/a.png" saved at time 123 becomes "a.png123" and
                        // repeated saves of one URL get distinct names.
                        File file = FileUtil.saveBitmap(mContext, bitmap, dir, url.substring(url.lastIndexOf("/") + 1) + System.currentTimeMillis());
                        // The bitmap has already been written to disk, so its pixel memory is
                        // freed here.
                        bitmap.recycle();
                        sendResponseToJS();
                        Uri uri = Uri.fromFile(file);
                        // A media-scanner broadcast for the new file makes it show up in gallery
                        // apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        getContext().sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(NetworkError error) {
                        isSuccess = false;
                        sendResponseToJS();
                    }

                    // The reply is posted to the main looper, so the page callback runs on the UI
                    // thread whichever thread delivered the download result.
                    private void sendResponseToJS() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ApiResponse apiResponse = new ApiResponse();
                                apiResponse.code = isSuccess ? 0 : 1;
                                apiResponse.msg = isSuccess ? "图片保存成功" : "图片保存失败";
                                function.onCallBack(JSON.toJSONString(apiResponse));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only the type "weixin" does anything: it registers the app with the WeChat SDK and opens
     * WeChat. No reply is sent to the page.
     */
    private void launchApp() {
        this.mWebView.registerHandler("launchApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LaunchAppBean launchAppBean = JSON.parseObject(data, LaunchAppBean.class);
                if (launchAppBean.type.equals("weixin")) {
                    IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    api.openWXApp();
                }
            }
        });
    }

    /**
     * Copies the page's payment fields one-to-one into a WeChat PayReq (packageX goes to
     * packageValue) and sends it through the SDK. The payment result does not come back through
     * this handler.
     */
    private void callWXPay() {
        this.mWebView.registerHandler("callWXPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                WXPayBean wxPayBean = JSON.parseObject(data, WXPayBean.class);
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                PayReq request = new PayReq();
                request.appId = wxPayBean.appid;
                request.partnerId = wxPayBean.partnerId;
                request.prepayId = wxPayBean.prepayid;
                request.packageValue = wxPayBean.packageX;
                request.nonceStr = wxPayBean.noncestr;
                request.timeStamp = wxPayBean.timestamp;
                request.sign = wxPayBean.sign;
                api.sendReq(request);
            }
        });
    }

    /**
     * "city" shows a "位置" label and the city name, and tapping the label opens the item's URL.
     * "empty" hides both views. Any other type, or data that parses to null, gets a code 1 reply.
     */
    @Deprecated
    private void setLeftItem() {
        this.mWebView.registerHandler("setLeftItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mLeftItem = JsonUtil.parseObject(data, TitleBarLeftItemBean.class);
                if (mLeftItem != null) {
                    if ("city".equals(mLeftItem.getType())) {
                        mTitlebar.leftText.setVisibility(VISIBLE);
                        mTitlebar.leftText.setText("位置");
                        mTitlebar.cityText.setVisibility(VISIBLE);
                        mTitlebar.cityText.setText(mLeftItem.getData().getCity_name());

                        mTitlebar.leftText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // mLeftItem is read when the tap happens, so a later setLeftItem
                                // call changes where an existing listener navigates.
                                UrlJumpProxy.openUrl(mContext, mLeftItem.getData().getUrl(), mWebView);
                            }
                        });
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "setLeftItem city succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else if ("empty".equals(mLeftItem.getType())) {
                        mTitlebar.leftText.setVisibility(View.GONE);
                        mTitlebar.cityText.setVisibility(View.GONE);
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "clear succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else {
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 1;
                        apiResponse.msg = "setLeftItem failed, unsupported type";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    }
                } else {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.code = 1;
                    apiResponse.msg = "setLeftItem failed, unsupported type";
                    function.onCallBack(JSON.toJSONString(apiResponse));
                }
            }
        });
    }

    /**
     * Four types are supported. "msgcenter" shows "消息" at 20sp with a red dot when unread_count is
     * above 0. "hyperlink" shows the item title at 16sp and opens its URL. "generic" shows the
     * title and calls back into page JavaScript. "empty" hides the text and the dot. Anything
     * else, or null data, gets code 1.
     */
    private void setRightItem() {
        this.mWebView.registerHandler("setRightItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mRightItem = JsonUtil.parseObject(data, TitleBarRightItemBean.class);
                if (mRightItem != null) {
                    if ("msgcenter".equals(mRightItem.getType())) {
                        mTitlebar.rightText.setVisibility(VISIBLE);
                        mTitlebar.rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        mTitlebar.rightText.setText("消息");
                        if (mRightItem.getData().getUnread_count() > 0) {
                            mTitlebar.rightRedDot.setVisibility(VISIBLE);
                        } else {
                            mTitlebar.rightRedDot.setVisibility(GONE);
                        }
                        mTitlebar.rightText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Like the other listeners here, this reads the mRightItem field
                                // at tap time, so it follows the most recent setRightItem data.
                                UrlJumpProxy.openUrl(mContext, mRightItem.getData().getUrl(), mWebView);
                            }
                        });
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "setRightItem msgcenter succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else if ("hyperlink".equals(mRightItem.getType())) {
                        mTitlebar.rightRedDot.setVisibility(View.GONE);
                        mTitlebar.rightText.setVisibility(VISIBLE);
                        mTitlebar.rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        mTitlebar.rightText.setText(mRightItem.getData().getTitle());
                        mTitlebar.rightText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UrlJumpProxy.openUrl(mContext, mRightItem.getData().getUrl(), mWebView);
                            }
                        });
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "setRightItem hyperlink succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else if ("generic".equals(mRightItem.getType())) {
                        mTitlebar.rightRedDot.setVisibility(View.GONE);
                        mTitlebar.rightText.setVisibility(VISIBLE);
                        mTitlebar.rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        mTitlebar.rightText.setText(mRightItem.getData().getTitle());
                        mTitlebar.rightText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap invokes the JavaScript handler named by jsfunc with
                                // jsparams, and the page's answer is discarded by the empty
                                // callback.
                                mWebView.callHandler(mRightItem.getData().getJsfunc(),
                                        mRightItem.getData().getJsparams(),
                                        new CallBackFunction() {
                                            @Override
                                            public void onCallBack(String data) {
                                            }
                                        });
                            }
                        });
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "setRightItem generic succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else if ("empty".equals(mRightItem.getType())) {
                        mTitlebar.rightText.setVisibility(View.GONE);
                        mTitlebar.rightRedDot.setVisibility(View.GONE);
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 0;
                        apiResponse.msg = "clear succeed";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    } else {
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.code = 1;
                        apiResponse.msg = "setRightItem failed, unsupported type";
                        function.onCallBack(JSON.toJSONString(apiResponse));
                    }
                } else {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.code = 1;
                    apiResponse.msg = "setRightItem failed, unsupported type";
                    function.onCallBack(JSON.toJSONString(apiResponse));
                }
            }
        });
    }

    /**
     * Finishes the hosting activity only when the web view's context is an Activity; no reply is
     * sent.
     */
    private void closeWebContainer() {
        this.mWebView.registerHandler("closeWebContainer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mWebView.getContext() instanceof Activity) {
                    ((Activity) mWebView.getContext()).finish();
                }
            }
        });
    }

    /**
     * A "status" of "0" sets the flag true and any other status sets it false. Empty data or JSON
     * without a "status" string leaves the flag unchanged.
     */
    private void confirmStatus() {
        this.mWebView.registerHandler("confirmStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject response = new JSONObject(data);
                        if ("0".equals(response.getString("status"))) {
                            mConfirmDialogStatus = true;
                        } else {
                            mConfirmDialogStatus = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getApiEnvironment() {
        this.mWebView.registerHandler("getApiEnvironment", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ApiEnvironmentBean apiEnvironmentBean = new ApiEnvironmentBean();
                // With env set to "online", the first branch runs and the reply carries env "dis".
                String env = "online";
                if (env.equalsIgnoreCase("online")) {
                    apiEnvironmentBean.env = "dis";
                } else {
                    apiEnvironmentBean.env = "online";
                }
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = 0;
                apiResponse.msg = "";
                apiResponse.data = apiEnvironmentBean;
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Replies with code 0 and the app's VersionName from DeviceInfo, nested under data.version.
     */
    private void getVersionName() {
        this.mWebView.registerHandler("getVersionName", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSVersionNameResponse response = new JSVersionNameResponse();
                response.data = new JSVersionNameResponse.Data();
                response.code = 0;
                response.msg = "";
                response.data.version = DeviceInfo.VersionName;
                function.onCallBack(JSON.toJSONString(response));
            }
        });
    }

    /**
     * Builds a share popup from the page's title, content, image URL and link. Tapping a platform
     * records a stat page and a click event carrying the channel name and any page ids the page
     * sent.
     */
    private void share() {
        mWebView.registerHandler("shareSns", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                final ShareInfoBean shareInfoBean = JSON.parseObject(data, ShareInfoBean.class);
                ShareBean shareBean = new ShareBean();
                shareBean.setShareIconResId(R.mipmap.ic_launcher);
                ShareViewIcons icons = new ShareViewIcons(mContext);

                // "aboutPage" gets SMS and the two WeChat targets; every other type adds copy-link
                // as a fourth choice.
                if (shareInfoBean.type.equals("aboutPage")) {
                    icons.addIcon(SnsPlatform.SMS, HaofangIcon.SHARE_MESSAGR);
                    icons.addIcon(SnsPlatform.WEIXIN, HaofangIcon.WEIXIN);
                    icons.addIcon(SnsPlatform.WEIXIN_CIRCLE, HaofangIcon.WEIXIN_CIRCLE);
                } else {
                    icons.addIcon(SnsPlatform.SMS, HaofangIcon.SHARE_MESSAGR);
                    icons.addIcon(SnsPlatform.WEIXIN, HaofangIcon.WEIXIN);
                    icons.addIcon(SnsPlatform.WEIXIN_CIRCLE, HaofangIcon.WEIXIN_CIRCLE);
                    icons.addIcon(SnsPlatform.COPY, HaofangIcon.COPY_LINK);
                }
                ShareDetailBean shareDetailBean = new ShareDetailBean();
                shareDetailBean.setAppName(mContext.getString(R.string.app_name));
                shareBean.setShareIconUrl(shareInfoBean.img);
                shareBean.setShareWebUrl(shareInfoBean.downUrl);
                shareBean.setShareContent(shareInfoBean.content);
                shareBean.setShareTitle(shareInfoBean.title);
                shareBean.setShareDetailBean(shareDetailBean);
                ShareManager.showSharePopup(mContext, icons,
                        shareBean, new IShare.OnItemClickListener() {
                            @Override
                            public void onItemClick(PopupWindow pw, View parent, SnsPlatform snsPlatform) {
                                PaStatInterface.recordPageStart("10009", "");
                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                paramMap.put("share_channel", ShareManager.getChannelName(snsPlatform));
                                // Page ids are added to the event only when non-empty, so a
                                // missing id is left out of the map instead of being sent blank.
                                if (!TextUtils.isEmpty(shareInfoBean.H5pageId)) {
                                    paramMap.put("H5pageId", shareInfoBean.H5pageId);
                                }
                                if (!TextUtils.isEmpty(shareInfoBean.H5referPageId)) {
                                    paramMap.put("H5referPageId", shareInfoBean.H5referPageId);
                                }
                                StatHelper.onEvent("PUBLIC_CLICK_SHARE_CHANNE", paramMap);
                                PaStatInterface.recordPageEnd();
                            }
                        }, null);

                // The reply is sent right after the popup is shown, before the user picks a
                // platform or cancels.
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = 0;
                apiResponse.msg = "分享调用完成";
                apiResponse.data = "";
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Writes the base64 image to DCIM/<app label>/<millis>.jpg synchronously on the calling
     * thread. The reply carries the path in its message, and a media-scanner broadcast for that
     * path follows the reply.
     */
    private void saveImageFromBase64String() {
        mWebView.registerHandler("saveImageFromBase64String", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SaveImageFromBase64StringBean saveImageBean = JSON.parseObject(data, SaveImageFromBase64StringBean.class);
                String content = saveImageBean.content;
                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + DeviceInfo.AppLabelName;
                Long saveTime = new Date().getTime();
                // The name is only the current millisecond time, so a save at time 123 becomes
                // "…/123.jpg".
                String saveName = dir + "/" + saveTime + ".jpg";
                boolean isOk = MediaFileWriter.saveBase64Image(mContext, saveName, content);

                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = isOk ? 0 : 1;
                apiResponse.msg = isOk ? "图片保存成功:" + saveName : "图片保存失败:" + saveName;
                function.onCallBack(JSON.toJSONString(apiResponse));

                File saveFile = new File(saveName);
                Uri uri = Uri.fromFile(saveFile);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Code 1 with the empty or null value as data when DeviceInfo has no unique id, else code 0
     * with the id.
     */
    private void getAppUUID() {
        mWebView.registerHandler("sourceIdentify.getUuid", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String uuid = DeviceInfo.UniqueId;
                boolean isGetSuccess = (!TextUtils.isEmpty(uuid));
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = isGetSuccess ? 0 : 1;
                apiResponse.msg = isGetSuccess ? "获取uuid成功" : "获取uuid失败";
                apiResponse.data = uuid;
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Answers with the previous page id kept by the stats proxy; an empty or null id yields code
     * 1.
     */
    private void getReferer() {
        mWebView.registerHandler("sourceIdentify.getReferer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String referPageId = StatisProxy.getReferPageId();
                boolean isGetSuccess = (!TextUtils.isEmpty(referPageId));
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.code = isGetSuccess ? 0 : 1;
                apiResponse.msg = isGetSuccess ? "获取 referPageId 成功" : "获取referPageId 失败";
                apiResponse.data = referPageId;
                function.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }

    /**
     * Reflects the last "confirmStatus" call or the last setConfirmDialogStatus, whichever ran
     * later; false until either runs.
     */
    public boolean getConfirmDialogStatus() {
        return mConfirmDialogStatus;
    }

    public void setConfirmDialogStatus(boolean status) {
        mConfirmDialogStatus = status;
    }

    /**
     * 网页加载进度变化
     */
    @Override
    public void onProgressChanged(WebView webView, final int newProgress) {
        // Ending the old set jumps the bar to that animation's final value, so the new animation
        // starts from the latest target instead of from a value partway through.
        if (set.isRunning()) {
            set.end();
        }
        // Web progress 0–100 is scaled by 100 to fit the 10000 maximum; for example, from 3000 to
        // 4500 when progress 45 arrives, over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), newProgress * 100);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is converted through a string to an int so it can be compared
                // with the scaled target.
                int progress = Integer.parseInt(animation.getAnimatedValue("progress") + "");
                // The bar hides only when this animation has reached 10000 for a progress of 100;
                // every other frame keeps it visible, so a new page load shows it again.
                if (progress == newProgress * 100 && newProgress == 100) {
                    mProgressBar.setVisibility(GONE);
                } else {
                    mProgressBar.setVisibility(VISIBLE);
                }
            }
        });
        set = new AnimatorSet();
        set.play(animator);
        set.start();
    }


    /**
     * 页面发生错误
     */
    public void onError(String msg) {
        // Child 1 of the switcher is the error pane, which replaces the web view until a page
        // start switches back.
        mViewSwitcher.setDisplayedChild(1);

        // The message gets a second line telling the user to tap to reload, and the tap handler
        // set up in init performs the reload.
        mErrorMsgTv.setText(msg + "\n点击这里刷新本页面。");
    }

    @Override
    public void onWebPageStarted() {
        // Each page start shows child 0, the web view, which hides any error pane left from an
        // earlier failure.
        mViewSwitcher.setDisplayedChild(0);
    }

    @Override
    public void onWebPageFinished() {
    }
}
