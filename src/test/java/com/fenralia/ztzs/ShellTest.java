package com.fenralia.ztzs;

import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.haofang.statsdk.sp.SharedPreferencesHelper;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.ztzs.webview.WebViewContainer;

import com.mapshine.upgrade.UpgradeApkInstallReceiver;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The app shell from its start: splash and upgrade check, login, main tabs, token invalid. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private StandInServer server;
    private Application app;
    /**
     * The controller of the screen currently in front. launch() sets it and follow() replaces it.
     */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start();
        AppUrls.setServerUrl(server.url() + "/");
        StatisProxy.setServerUrl(server.url() + "/stats");
        app = RuntimeEnvironment.getApplication();
        // These grants let the splash skip its permission request. The first-start test revokes
        // them again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Polls until an activity start is queued and takes it from the queue. It fails with "timed
     * out" if none comes within TestLooper's limit.
     */
    Intent nextStarted() throws Exception {
        return waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Starts WelcomeActivity with the launch intent and lets the splash delay pass. */
    WelcomeActivity launch(Intent intent) {
        // setup() drives create, start and resume, so the splash timer is already posted when this
        // returns.
        front = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        WelcomeActivity welcome = (WelcomeActivity) front.get();
        // Steps the clock to 999 ms first so the following assertion proves nothing starts before
        // the full second. The next 1 ms then reaches 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return welcome;
    }

    /** Opens the started screen; the one in front goes to the back (and away if it finished). */
    <T extends Activity> T follow(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pausing and then stopping matches what happens when a new screen covers the old one.
        // Only a finishing screen is destroyed; an unfinished one stays stopped behind the new
        // one.
        front.pause().stop();
        if (front.get().isFinishing()) {
            front.destroy();
        }
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        front = next;
        return next.get();
    }

    /**
     * Saves a logged-in user 10001 with the given token, so the app starts as logged in. Whether
     * the server accepts the token depends on server.data's token table.
     */
    static void storeUser(String token) {
        UserInfoBean user = new UserInfoBean();
        user.iUserID = "10001";
        user.sToken = token;
        UserPrefs.saveUserInfo(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * The receiver stays registered on the application for the rest of the test. The returned list
     * grows as broadcasts are delivered while the looper runs, so callers must read it only after
     * waiting.
     */
    List<Intent> collect(String action) {
        final List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void firstStart_permissionScreenUpWhenTheCheckAnswers_splashFinishesAndOpensLoginWithLaunchExtras() throws Exception {
        // Revokes the grants from setUp so the splash has to ask for permissions.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity welcome;
        Activity permissions;
        synchronized (server.data) { // the stand-in holds the upgrade check's answer until the permission screen is up
            welcome = launch(new Intent(Intent.ACTION_MAIN).putExtra("h5_referer", "push"));
            // AndPermission's screen: a first one checks for a rationale and hands on to a second that asks
            Intent rationale = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), rationale.getComponent().getClassName());
            // Only the first PermissionActivity needs to be set up here; the rationale check then
            // starts the second one.
            Robolectric.buildActivity(PermissionActivity.class, rationale).setup();
            permissions = Robolectric.buildActivity(PermissionActivity.class, nextStarted()).setup().get();
            // The second screen asks the system through the platform's permission request action,
            // which proves the request is really made.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        }
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("push", login.getStringExtra("h5_referer"));
        assertTrue(welcome.isFinishing());
        // The login screen opens while the permission request is still open, so the splash does
        // not wait for the answer.
        assertFalse("the permission request goes on", permissions.isFinishing());
    }

    @Test
    public void newerVersion_downloadsWithProgressStartsInstallerThenLogin() throws Exception {
        server.data.getJSONObject("upgrade").fluentPut("versionCode", 2).put("versionName", "1.1.0");
        // Both receivers are registered before the launch so that no early broadcast is missed.
        List<Intent> progress = collect(UpgradeApkInstallReceiver.ACTION_PROGRESS);
        List<Intent> installs = collect(UpgradeApkInstallReceiver.ACTION_INSTALL);
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only the last progress broadcast is checked, and its progress extra must be 100.
        assertEquals(100, progress.get(progress.size() - 1).getIntExtra("progress", 0));
        Intent installer = installs.get(0).getParcelableExtra("installer");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // filterEquals compares action, data, type, component and categories but not extras. It
        // shows that the broadcast's installer intent is the activity that was actually started.
        assertTrue(installer.filterEquals(shadowOf(app).getNextStartedActivity()));
        // A first byte of 0 or more, rather than -1, means the downloaded APK behind the content
        // URI is readable and not empty.
        assertTrue(app.getContentResolver().openInputStream(installer.getData()).read() >= 0);
    }

    @Test
    public void serverDown_errorActionAndSplashStays() throws Exception {
        server.stop();
        List<Intent> errors = collect(UpgradeApkInstallReceiver.ACTION_ERROR);
        WelcomeActivity welcome = launch(new Intent(Intent.ACTION_MAIN));
        // Waits until the error broadcast arrives. Only after that can it be known that the splash
        // neither moved on nor finished.
        waitFor(() -> !errors.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void login_wrongPasswordToastedThenRightOneOpensMain() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        LoginActivity login = follow(LoginActivity.class, nextStarted());
        ((EditText) login.findViewById(R.id.login_um)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // waitFor returns the latest toast's text as soon as one exists.
        assertEquals("账号或密码错误", waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_password)).setText("zt123456");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The login answer fills UserPrefs' static fields. The user name is the one that was typed
        // in.
        assertEquals("10001", UserPrefs.userId);
        assertEquals("zhangwei", UserPrefs.um);
        assertEquals(10001, server.data.getJSONObject("app").getJSONObject("tokens").getIntValue(UserPrefs.token));
        assertTrue(login.isFinishing());
    }

    @Test
    public void main_selectedTabSwitchingReloadAndUnreadBadge() throws Exception {
        // Registering the token on the server as well as in the stored user makes the session
        // valid.
        server.data.getJSONObject("app").getJSONObject("tokens").put("t-10001", 10001);
        storeUser("t-10001");
        // selectedIndex travels as the string "3", and the pager opens on page 3.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("selectedIndex", "3"));
        MainActivity main = follow(MainActivity.class, nextStarted());
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.ic_wode_black), text(main, R.id.main_menu_tab_mine_ic));

        // (the tab's bold text is drawn natively: Robolectric's legacy Paint keeps no fake bold, so the glyphs tell)
        main.findViewById(R.id.main_menu_tab_news).performClick();
        // The news tab is page 2. Its icon turns black while the mine tab's icon goes back to the
        // plain glyph.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.ic_xiaoxi_black), text(main, R.id.main_menu_tab_news_ic));
        assertEquals(main.getString(R.string.ic_wode), text(main, R.id.main_menu_tab_mine_ic));

        // the stand-in holds two unread messages of user 10001
        View badge = main.findViewById(R.id.main_menu_tab_news_num);
        // The badge only appears once the unread-count request has been answered on a background
        // thread, so the test waits instead of asserting at once.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge is a ViewGroup whose first child holds the count.
        assertEquals("2", ((TextView) ((android.view.ViewGroup) badge).getChildAt(0)).getText().toString());

        // the page in the debug tab calls reloadTabPage homePage through the bridge
        android.webkit.WebView home = webView(main, 0);
        // Recording the reload count first means exactly one more reload is expected after the
        // bridge call.
        int reloads = shadowOf(home).getReloadInvocations();
        // The bridge object is called through its send(String, String, String) method by
        // reflection, the same way page script reaches an added JavaScript interface.
        Object bridge = shadowOf(webView(main, 4)).getJavascriptInterface("ztzsNative");
        bridge.getClass().getMethod("send", String.class, String.class, String.class)
                .invoke(bridge, "reloadTabPage", "{\"type\":\"homePage\"}", "");
        waitFor(() -> shadowOf(home).getReloadInvocations() == reloads + 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static android.webkit.WebView webView(MainActivity main, int tab) {
        // The tag follows the pattern "android:switcher:<pager id>:<position>", so the pager must
        // already have created the fragment for that tab.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + tab);
        // The container hands out its own web view wrapper, and getView() yields the platform
        // WebView inside it.
        return (android.webkit.WebView) ((WebViewContainer) fragment.getView()).getWebView().getView();
    }

    @Test
    public void tokenUnknownToServer_userClearedAndLoginOpens() throws Exception {
        storeUser("stale-token");
        launch(new Intent(Intent.ACTION_MAIN));
        follow(MainActivity.class, nextStarted());
        // MainActivity gets the rejection and opens login. The stored token is removed both from
        // UserPrefs and from the shared preferences.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(UserPrefs.token);
        assertNull(SharedPreferencesHelper.getInstance(app).getString("user_token"));
        assertNull("only an expired token is toasted", ShadowToast.getTextOfLatestToast());
    }
}
