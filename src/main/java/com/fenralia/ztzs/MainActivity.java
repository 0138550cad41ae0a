/*
 * Hosts five tab pages in a ViewPager that cannot be swiped and is driven by the bottom bar;
 * tapping an item switches page without animation, and the start tab comes from the intent. Each
 * resume asks the server for the total unread message count and shows it on the bar. While the
 * activity exists, it listens on the EventBus for StringHolder events that each reload one tab. It
 * finds the live fragment by the tag FragmentPagerAdapter gave it; web tabs reload their WebView,
 * and the message center is detached and attached again.
 */
package com.fenralia.ztzs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.LocationClient;
import com.fenralia.common.BaseActivity;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.route.StringHolder;
import com.fenralia.common.route.UrlJumpConstants;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.network.EmptyRequestListener;
import com.fenralia.ztzs.api.http.TotalMsgUnreadCountRequest;
import com.fenralia.ztzs.api.http.TotalMsgUnreadCountResponse;
import com.fenralia.ztzs.webview.WebViewContainer;
import com.fenralia.ztzs.widget.BottomLayout;
import com.fenralia.ztzs.widget.CustomViewPager;
import com.pingan.im.imlibrary.business.p2p.fragment.WechatCenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: five tabs under a BottomLayout. Tabs 0 home, 1 data, 3 mine and 4 debug are
 * bundled H5 pages, tab 2 is the message center. The "selectedIndex" extra picks the first tab.
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_MSG_CENTER = 2;

    /**
     * Index i is tab i's URL, and the array's length sets the page count. The null at
     * TAB_MSG_CENTER is never loaded, because getItem builds the message center at that position
     * instead.
     */
    private final String[] tabUrls = {AppUrls.getHomeUrl(), AppUrls.getDataUrl(), null, AppUrls.getMyUrl(),
            AppUrls.getJsApiTestUrl()};

    private CustomViewPager viewPager;

    private BottomLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_view_pager);
        bottomLayout = findViewById(R.id.main_bottom_layout);

        // With swiping off, only the bottom bar changes pages.
        viewPager.setPagingEnabled(false);
        // Every tab stays created, so a reload event always finds its page.
        viewPager.setOffscreenPageLimit(tabUrls.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == TAB_MSG_CENTER ? new WechatCenterFragment() : WebTabFragment.newInstance(tabUrls[position]);
            }

            @Override
            public int getCount() {
                return tabUrls.length;
            }
        });
        bottomLayout.setOnIntemSelectedListener(new BottomLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position, false);
            }
        });
        bottomLayout.selectTab(getSelectedIndex());
        // Registered after the pager is fully set up and unregistered in onDestroy, so the bus
        // keeps no reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    private int getSelectedIndex() {
        String index = getIntent().getStringExtra(UrlJumpConstants.URL_HOMETABVIEW_SELECTEDINDEX);
        // Falls back to tab 0 for a missing, non-numeric or too large value: "7" gives 0 and "3"
        // gives 3. isDigitsOnly rejects a minus sign, so a negative index also gives 0.
        if (TextUtils.isEmpty(index) || !TextUtils.isDigitsOnly(index) || Integer.parseInt(index) >= tabUrls.length) {
            return 0;
        }
        return Integer.parseInt(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TotalMsgUnreadCountRequest request = new TotalMsgUnreadCountRequest();
        // Runs on every resume, so the badge is fetched again each time this screen comes back to
        // the front.
        request.user_id = UserPrefs.userId;
        postRequest(request, TotalMsgUnreadCountResponse.class, new EmptyRequestListener<TotalMsgUnreadCountResponse>() {
            @Override
            public void onSuccess(TotalMsgUnreadCountResponse response) {
                // Only a success updates the badge; on failure the count already shown stays.
                bottomLayout.setUnadCont(response.dataX.total);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadTabPage(StringHolder event) {
        // Comparing from the constant's side means a null event.value matches nothing instead of
        // throwing. No event targets tab 4, the debug page.
        if ("event_bus_message_reload_home_page".equals(event.value)) {
            reloadTab(0);
        } else if ("event_bus_message_reload_order_page".equals(event.value)) {
            reloadTab(1);
        } else if ("event_bus_message_reload_msg_center".equals(event.value)) {
            reloadTab(TAB_MSG_CENTER);
        } else if ("event_bus_message_reload_usercenter_page".equals(event.value)) {
            reloadTab(3);
        }
    }

    private void reloadTab(int position) {
        // FragmentPagerAdapter tags each page with the pager's id and the position.
        Fragment tab = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position);
        // A web tab reloads in place, and any other fragment found is detached and reattached.
        // That commit allows state loss, so an event that arrives after the state is saved does
        // not throw. A tab that was never created (null) is left alone.
        if (tab instanceof WebTabFragment) {
            ((WebTabFragment) tab).reload();
        } else if (tab != null) {
            // The message center reloads its sessions when its view is made again.
            getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commitAllowingStateLoss();
        }
    }

    /**
     * One tab's bundled H5 page in a WebViewContainer.
     */
    public static class WebTabFragment extends Fragment {

        /**
         * The URL travels in the arguments rather than a constructor, so the framework can
         * recreate the fragment with its URL.
         */
        static WebTabFragment newInstance(String url) {
            WebTabFragment fragment = new WebTabFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The container itself becomes the fragment's view, which reload later gets back
            // through getView.
            WebViewContainer webViewContainer = new WebViewContainer(getActivity());
            // The pages' getLocation needs a location client, as H5Activity gives its container.
            webViewContainer.setLocationClient(new LocationClient(getActivity().getApplicationContext()));
            webViewContainer.getWebView().loadUrl(getArguments().getString("url"));
            return webViewContainer;
        }

        /**
         * Casts getView back to the WebViewContainer that onCreateView returned and reloads the
         * page currently in its WebView.
         */
        void reload() {
            ((WebViewContainer) getView()).getWebView().reload();
        }
    }
}
