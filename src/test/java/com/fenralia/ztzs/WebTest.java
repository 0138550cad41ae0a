package com.fenralia.ztzs;

import static com.fenralia.ztzs.TestLooper.stat;
import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.jsbridge.BridgeWebView;
import com.fenralia.ztzs.base.H5Activity;
import com.fenralia.ztzs.webview.SourceIdentifyInterface;
import com.fenralia.ztzs.webview.UrlJumpProxy;
import com.fenralia.ztzs.webview.WebViewContainer;
import com.fenralia.ztzs.widget.Titlebar;
import com.pingan.im.imlibrary.business.circle.activity.WeChatCircleListActivity;
import com.projectzero.android.library.DeviceInfo;
import com.projectzero.android.library.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The H5 page, the JS bridge's handlers as a page calls them and URL routing. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * A page bundled in the app's assets, so loading it needs no network.
     */
    static final String PAGE = "file:///android_asset/JSAPITest.html";
    /**
     * Base64 image data. Tests decode it into a file to upload, or send it to
     * saveImageFromBase64String and compare the saved bytes against the decoded ones.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR4nGO4YGCAFTEMpAQA0oY5AWBm07oAAAAASUVORK5CYII=";

    private StandInServer server;
    private Application app;
    /**
     * The controller of the H5Activity that open() built most recently.
     */
    private ActivityController<H5Activity> controller;
    /**
     * JUnit makes a new instance for each test, so callback ids restart at page_1 in every test.
     */
    private int callbackSeq;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StatisProxy.setServerUrl(server.url() + "/stats");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // UserPrefs keeps its state in static fields, so clearing it stops a test from seeing an
        // earlier test's user.
        UserPrefs.clear();
    }


    H5Activity open(String url) {
        controller = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class).putExtra("_url", url));
        return controller.setup().get();
    }

    static WebViewContainer container(Activity a) {
        return a.findViewById(R.id.subsequent_webview_container);
    }

    static android.webkit.WebView system(Activity a) {
        return (android.webkit.WebView) container(a).getWebView().getView();
    }

    static ShadowWebView page(Activity a) {
        return shadowOf(system(a));
    }

    /** What the injected JS does for WebViewJavascriptBridge.callHandler(handler, data, callback). */
    String send(Activity a, String handler, String data) {
        // The third send in a test uses the id "page_3".
        String id = "page_" + (++callbackSeq);
        ((BridgeWebView.NativeSide) page(a).getJavascriptInterface(BridgeWebView.NATIVE_NAME)).send(handler, data, id);
        // Runs the handler work that was posted to the main thread. Answers from background
        // threads can still arrive later, which is why reply() waits.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** Calls a handler as a page does and returns the JSON the page's callback receives. */
    JSONObject call(Activity a, String handler, String data) throws Exception {
        return reply(a, send(a, handler, data));
    }

    /** The JSON the page's callback id receives (what the injected JS hands to the callback). */
    static JSONObject reply(Activity a, String id) throws Exception {
        // A reply looks like WebViewJavascriptBridge._reply("page_1","{\"code\":0}"). After the
        // prefix, and without the closing parenthesis, what remains is a JSON string literal.
        final String prefix = "WebViewJavascriptBridge._reply(\"" + id + "\",";
        final ShadowWebView page = page(a);
        String js = waitFor(() -> {
            String last = page.getLastEvaluatedJavascript();
            // Returning null keeps waitFor looping until the matching reply is the last evaluated
            // script.
            return last != null && last.startsWith(prefix) ? last : null;
        });
        // JSON.parse first unquotes the literal into the text {"code":0}, and parseObject then
        // turns that text into the object.
        return JSON.parseObject((String) JSON.parse(js.substring(prefix.length(), js.length() - 1)));
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void h5Page_navigationBar_back_reload_confirmClose_errorPage() throws Exception {
        // Without _needsNavigationBar the title bar stays GONE.
        assertEquals(View.GONE, container(open(PAGE)).getTitlebar().getVisibility());

        String url = PAGE + "?_needsNavigationBar=true&_reloadWhenViewAppear=true";
        H5Activity a = open(url);
        Titlebar bar = container(a).getTitlebar();
        ShadowWebView page = page(a);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The query parameters are kept in the URL that is loaded.
        assertEquals(url, page.getLastLoadedUrl());
        // Finishing the page injects the bridge script, which is what creates
        // window.WebViewJavascriptBridge.
        page.getWebViewClient().onPageFinished(system(a), url);
        assertTrue(page.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        page.getWebChromeClient().onReceivedTitle(system(a), "接口测试");
        assertEquals("接口测试", bar.titleText.getText().toString());
        // each progress report animates the bar once; earlier animations are not replayed
        for (int progress : new int[]{30, 60, 100}) {
            page.getWebChromeClient().onProgressChanged(system(a), progress);
        }
        java.lang.reflect.Field set = WebViewContainer.class.getDeclaredField("set");
        set.setAccessible(true);
        // Reads the container's private "set" field. Three progress reports leave a single child
        // animation.
        assertEquals(1, ((AnimatorSet) set.get(container(a))).getChildAnimations().size());

        int reloads = page.getReloadInvocations();
        // Because the URL carries _reloadWhenViewAppear=true, coming back to the screen reloads
        // the page once.
        controller.pause().resume();
        assertEquals(reloads + 1, page.getReloadInvocations());

        // While the page has history, the back icon goes back in it and does not finish the
        // screen.
        page.setCanGoBack(true);
        bar.leftFirstIcon.performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(a.isFinishing());

        // With the status set to "0", the back key is handled (it returns true) by calling the
        // page's closeConfirm instead of closing.
        send(a, "confirmStatus", "{\"status\":\"0\"}");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("WebViewJavascriptBridge._call(\"closeConfirm\",\"\",\"\")", page.getLastEvaluatedJavascript());
        assertFalse(a.isFinishing());

        // The code -2 and its description reach the error view, which is child 1 of the switcher.
        page.getWebViewClient().onReceivedError(system(a), -2, "net::ERR_NAME_NOT_RESOLVED", url);
        ViewSwitcher switcher = a.findViewById(R.id.viewSwitcher);
        assertEquals(1, switcher.getDisplayedChild());
        TextView msg = a.findViewById(R.id.error_msg_tv);
        assertTrue(msg.getText().toString().startsWith("net::ERR_NAME_NOT_RESOLVED"));
        a.findViewById(R.id.reload_rl).performClick();
        // The error screen's reload button counts as the second reload after the baseline.
        assertEquals(reloads + 2, page.getReloadInvocations());

        // Once there is no history left, the back icon finishes the screen.
        page.setCanGoBack(false);
        bar.leftFirstIcon.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileChooser_album_camera_cancel() throws Exception {
        H5Activity a = open(PAGE);
        ShadowActivity shadow = shadowOf(a);
        final List<Uri[]> chosen = new ArrayList<>();
        // chosen::add receives whatever the chooser hands back, a Uri array or null.
        // FileChooserParams is null here.
        page(a).getWebChromeClient().onShowFileChooser(system(a), chosen::add, null);
        // Item 0 of the chooser dialog is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The album result's Uri is handed on to the page's callback unchanged.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen.get(0)[0]);

        // as on a device, the public DCIM folder lies in external storage (the FileProvider's external-path)
        java.nio.file.Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering an activity that resolves the capture intent lets the app find a camera app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        page(a).getWebChromeClient().onShowFileChooser(system(a), chosen::add, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri goes through the FileProvider authority, in DCIM/Camera, with a JPEG_ file
        // name prefix.
        assertTrue(output.toString().startsWith("content://com.mapshine.manpanxiang.common.utils.GenericFileProvider/external/DCIM/Camera/JPEG_"));
        // The camera returns no data. The callback then gets the file the app created itself,
        // which ends in .jpg.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(chosen.get(1)[0].getPath().endsWith(".jpg"));

        page(a).getWebChromeClient().onShowFileChooser(system(a), chosen::add, null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling runs the dialog's cancel handling, and the callback receives null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen.get(2));
    }

    @Test
    public void userInfo_setGetLogout() throws Exception {
        H5Activity a = open(PAGE);
        // A code of 0 means success. After logout, getUserInfo answers code 1.
        assertEquals(0, call(a, "setUserInfo", "{\"iUserID\":\"7\",\"sToken\":\"t7\",\"sName\":\"王五\"}").getIntValue("code"));
        assertEquals("t7", UserPrefs.token);
        JSONObject user = call(a, "getUserInfo", "");
        assertEquals(0, user.getIntValue("code"));
        assertEquals("王五", user.getJSONObject("data").getString("sName"));
        assertEquals(0, call(a, "logout", "").getIntValue("code"));
        assertEquals(1, call(a, "getUserInfo", "").getIntValue("code"));
    }

    @Test
    public void titleBarItems_close_confirmStatus() throws Exception {
        H5Activity a = open(PAGE + "?_needsNavigationBar=true");
        Titlebar bar = container(a).getTitlebar();
        // A "city" left item shows the city name, and a click on it opens the given URL in a new
        // H5 page.
        assertEquals(0, call(a, "setLeftItem", "{\"type\":\"city\",\"data\":{\"city_name\":\"上海\",\"url\":\"http://h5.example/city\"}}").getIntValue("code"));
        assertEquals("上海", bar.cityText.getText().toString());
        bar.leftText.performClick();
        assertEquals("http://h5.example/city", nextStarted().getStringExtra("_url"));
        // An "empty" item hides the city text.
        assertEquals(0, call(a, "setLeftItem", "{\"type\":\"empty\"}").getIntValue("code"));
        assertEquals(View.GONE, bar.cityText.getVisibility());

        // The red dot follows unread_count: 3 shows it and 0 hides it.
        assertEquals(0, call(a, "setRightItem", "{\"type\":\"msgcenter\",\"data\":{\"unread_count\":3,\"url\":\"http://h5.example/msg\"}}").getIntValue("code"));
        assertEquals(View.VISIBLE, bar.rightRedDot.getVisibility());
        assertEquals("消息", bar.rightText.getText().toString());
        call(a, "setRightItem", "{\"type\":\"msgcenter\",\"data\":{\"unread_count\":0}}");
        assertEquals(View.GONE, bar.rightRedDot.getVisibility());
        call(a, "setRightItem", "{\"type\":\"hyperlink\",\"data\":{\"title\":\"帮助\",\"url\":\"http://h5.example/help\"}}");
        bar.rightText.performClick();
        assertEquals("http://h5.example/help", nextStarted().getStringExtra("_url"));
        call(a, "setRightItem", "{\"type\":\"generic\",\"data\":{\"title\":\"保存\",\"jsfunc\":\"onSave\",\"jsparams\":\"{\\\"id\\\":1}\"}}");
        assertEquals("保存", bar.rightText.getText().toString());
        bar.rightText.performClick();
        // A "generic" right item calls jsfunc with jsparams and the native callback id native_1
        // when clicked.
        assertEquals("WebViewJavascriptBridge._call(\"onSave\",\"{\\\"id\\\":1}\",\"native_1\")", page(a).getLastEvaluatedJavascript());
        send(a, "setRightItem", "{\"type\":\"empty\"}");
        assertEquals(View.GONE, bar.rightText.getVisibility());
        // The "share" type gets code 1 as the right item and as the left item.
        assertEquals(1, call(a, "setRightItem", "{\"type\":\"share\"}").getIntValue("code"));
        assertEquals(1, call(a, "setLeftItem", "{\"type\":\"share\"}").getIntValue("code"));

        send(a, "confirmStatus", "{\"status\":\"0\"}");
        // Status "0" turns the close confirmation on and "1" turns it off. closeWebContainer
        // finishes the screen.
        assertTrue(container(a).getConfirmDialogStatus());
        send(a, "confirmStatus", "{\"status\":\"1\"}");
        assertFalse(container(a).getConfirmDialogStatus());
        send(a, "closeWebContainer", "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void environment_version_sourceIdentify() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        H5Activity a = open(PAGE);
        // These answers come from the app's build values, e.g. env "dis" and version "1.0.0".
        assertEquals("dis", call(a, "getApiEnvironment", "").getJSONObject("data").getString("env"));
        assertEquals("1.0.0", call(a, "getVersionName", "").getJSONObject("data").getString("version"));
        assertEquals(DeviceInfo.UniqueId, call(a, "sourceIdentify.getUuid", "").getString("data"));
        JSONObject referer = call(a, "sourceIdentify.getReferer", "");
        assertEquals(0, referer.getIntValue("code"));
        assertEquals("Android_1002", referer.getString("data"));
        // The same values are also reachable through the separate "sourceIdentify" JavaScript
        // interface.
        SourceIdentifyInterface js = (SourceIdentifyInterface) page(a).getJavascriptInterface("sourceIdentify");
        assertEquals(StatHelper.getUuid(app), js.getUuid());
        assertEquals("Android_1002", js.getReferer());
    }

    @Test
    public void getLocation_answersTheLocation() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // The handler answers with the GPS provider's last known fix. The coordinates are compared
        // within 1e-9.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject reply = call(open(PAGE), "getLocation", "");
        assertEquals(0, reply.getIntValue("code"));
        assertEquals(31.2304, reply.getJSONObject("data").getDoubleValue("latitude"), 1e-9);
        assertEquals(121.4737, reply.getJSONObject("data").getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void saveImage_downloadsIntoDcim_andBase64() throws Exception {
        H5Activity a = open(PAGE);
        // saveImage writes into a folder named after the app label inside the public DCIM
        // directory.
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), DeviceInfo.AppLabelName);
        assertEquals(0, call(a, "saveImage", "{\"url\":\"" + server.url() + "/web/images/house.png\"}").getIntValue("code"));
        File[] saved = dir.listFiles();
        // Exactly one file was written, and its name begins with the name of the downloaded file.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("house.png") && saved[0].length() > 0);
        assertEquals(1, call(a, "saveImage", "{\"url\":\"" + server.url() + "/web/images/none.png\"}").getIntValue("code"));

        JSONObject reply = call(a, "saveImageFromBase64String", "{\"content\":\"" + PNG + "\"}");
        assertEquals(0, reply.getIntValue("code"));
        // The saved path is everything after the first ':' of msg, e.g. "saved:/x/y.png" gives
        // "/x/y.png".
        String path = reply.getString("msg").substring(reply.getString("msg").indexOf(':') + 1);
        assertTrue(java.util.Arrays.equals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(new File(path).toPath())));

        // the screen is closed before the download ends: the page still gets its answer
        controller.pause().stop().destroy();
        // The request is sent after the activity is destroyed, and the reply is still awaited for
        // that id.
        String id = send(a, "saveImage", "{\"url\":\"" + server.url() + "/web/images/house.png\"}");
        assertEquals(0, reply(a, id).getIntValue("code"));
    }

    @Test
    public void shareSns_popup_sms_copy() throws Exception {
        H5Activity a = open(PAGE);
        // %s takes the share type. aboutPage gets 3 channel icons and house gets 4.
        String share = "{\"type\":\"%s\",\"title\":\"好房\",\"content\":\"看看这套房\",\"downUrl\":\"http://h5.example/house/1\",\"H5pageId\":\"p9\"}";
        assertEquals(0, call(a, "shareSns", String.format(share, "aboutPage")).getIntValue("code"));
        ViewGroup icons = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(3, icons.getChildCount());
        call(a, "shareSns", String.format(share, "house"));
        icons = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(4, icons.getChildCount());
        // The first icon is SMS. Its body is the content, a space, and then downUrl.
        icons.getChildAt(0).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("看看这套房 http://h5.example/house/1", sms.getStringExtra("sms_body"));
        // The share event is only looked for after the screen has paused and resumed, as it would
        // on coming back from the SMS app.
        controller.pause().resume();
        JSONObject event = waitFor(() -> stat(server, "event", "PUBLIC_CLICK_SHARE_CHANNE"));
        assertEquals("sms", event.getString("share_channel"));
        assertEquals("p9", event.getString("H5pageId"));

        call(a, "shareSns", String.format(share, "house"));
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(3).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://h5.example/house/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void weChatCalls_reachTheWeChatSdk_withoutWeChatNothingOpens() throws Exception {
        H5Activity a = open(PAGE);
        // WeChat is not installed, so neither call opens any activity.
        send(a, "launchApp", "{\"type\":\"weixin\"}");
        send(a, "callWXPay", "{\"appid\":\"wx1\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"partnerId\":\"p\",\"prepayid\":\"pp\",\"sign\":\"s\",\"timestamp\":\"1\"}");
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
        // what the WeChat SDK logs shows that both handlers reached it: openWXApp, then a pay request (type 5)
        List<String> sdk = new ArrayList<>();
        // Only the SDK's log output shows that each handler reached it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sdk.add(item.msg);
        }
        assertTrue(sdk.toString(), sdk.contains("open wx app failed, not installed or signature check failed"));
        assertTrue(sdk.toString(), sdk.contains("sendReq, req type = 5"));
    }

    @Test
    public void uploadImages_albumPicksAreUploaded_pageGetsIdAndPics() throws Exception {
        AppUrls.setServerUrl(server.url() + "/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "room.png");
        // Puts the decoded image in the cache dir as the file the album will return.
        Files.write(picture.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        H5Activity a = open(PAGE);
        String id = send(a, "uploadImages", "{\"uploadId\":\"u42\",\"channelName\":\"house\",\"maxNum\":3}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pick_form_ablum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // maxNum reaches the picker as max_selected_num_key.
        assertEquals(3, album.intent.getIntExtra("max_selected_num_key", 0));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // The picker answers with file paths under file_path_key.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_path_key", paths));
        JSONObject reply = reply(a, id);
        assertEquals(0, reply.getIntValue("code"));
        assertEquals("u42", reply.getJSONObject("data").getString("id"));
        JSONObject pic = reply.getJSONObject("data").getJSONArray("pic").getJSONObject(0);
        assertEquals("room.png", pic.getString("sFilename"));
        assertFalse(pic.getString("sKey").isEmpty());

        // a picked file that is gone: the upload ends as failed, not waiting for ever
        send(a, "uploadImages", "{\"uploadId\":\"u43\",\"channelName\":\"house\",\"maxNum\":3}");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pick_form_ablum).performClick();
        album = shadowOf(a).getNextStartedActivityForResult();
        // The path now names a file that does not exist, so the upload fails and a toast reports
        // it.
        paths.set(0, new File(app.getCacheDir(), "gone.png").getPath());
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_path_key", paths));
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
    }

    /** Hands url to the page's WebView client as the WebView does for a link; true when the app handled it. */
    static boolean follow(Activity a, String url) {
        return page(a).getWebViewClient().shouldOverrideUrlLoading(system(a), url);
    }

    @Test
    public void urlRouting() throws Exception {
        H5Activity a = open(PAGE);
        // The _url parameter is URL-decoded, and other query parameters such as "from" become
        // string extras.
        assertTrue(follow(a, "ztzs://view/webview?_url=http%3A%2F%2Fh5.example%2Fa&from=home"));
        Intent intent = nextStarted();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://h5.example/a", intent.getStringExtra("_url"));
        assertEquals("home", intent.getStringExtra("from"));
        // Routes to MainActivity with selectedIndex as a string extra.
        assertTrue(follow(a, "ztzs://view/homeTabView?selectedIndex=2"));
        intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("selectedIndex"));
        assertTrue(follow(a, "ztzs://view/login"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(follow(a, "ztzs://app/xszs/h5"));
        assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
        // the home page links the circle list by its route
        assertTrue(FileUtil.getFromAssets(app, "ztoffline/page/ztzs/index.html").contains("href=\"ztzs://app/view/wechatCircleList\""));
        assertTrue(follow(a, "ztzs://app/view/wechatCircleList"));
        assertEquals(WeChatCircleListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // _openWith picks the target: "browser" opens an ACTION_VIEW intent, "webView_Blank" opens
        // a new H5 page, and "webView_Keep" loads the URL in this WebView.
        assertTrue(follow(a, "http://h5.example/c?_openWith=browser"));
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://h5.example/c?_openWith=browser", intent.getDataString());
        assertTrue(follow(a, "http://h5.example/d?_openWith=webView_Blank"));
        assertEquals("http://h5.example/d?_openWith=webView_Blank", nextStarted().getStringExtra("_url"));
        assertTrue(follow(a, "http://h5.example/e?_openWith=webView_Keep"));
        assertEquals("http://h5.example/e?_openWith=webView_Keep", page(a).getLastLoadedUrl());
        // An in-place load sends the header "app-source" set to "A".
        assertEquals("A", page(a).getLastAdditionalHttpHeaders().get("app-source"));
        // A tel: link opens the dialer with the same URI.
        assertTrue(follow(a, "tel:10086"));
        intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
        // A plain http link with no _openWith is not handled and stays in the WebView.
        assertFalse(follow(a, "http://h5.example/f"));
        // a link without a scheme opens in a new H5 page
        assertTrue(UrlJumpProxy.openUrl(a, "help.html", null));
        assertEquals("help.html", nextStarted().getStringExtra("_url"));
        // Every start was taken as it came, so an empty queue proves no call started an extra
        // activity.
        assertNull(nextStarted());
    }
}
