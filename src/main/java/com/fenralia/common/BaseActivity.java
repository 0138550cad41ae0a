/*
 * Base screen that ties networking, a loading overlay, stats reporting and token-invalid handling
 * to the activity lifecycle. onCreate builds a request manager and overlay helper bound to this
 * activity and reads a launch URI string from the intent extras. Each onResume reports the page to
 * the stats proxy, turns the URI's query parameters into page parameters once, and registers the
 * token-invalid receiver; onPause reverses the stats call and unregisters it. onDestroy cancels
 * requests still pending through the manager. As an animation listener, it passes each animation's
 * duration to the manager's delay setting and resets it when the animation ends.
 */
package com.fenralia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.Toast;

import com.fenralia.common.boardcast.TokenInvalidReceiver;
import com.fenralia.common.common.LoadingProgressUtil;
import com.fenralia.common.network.ActivityNetworkManager;
import com.fenralia.common.network.AppServerRequest;
import com.fenralia.common.stats.StatHelper;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.network.RequestListener;
import com.fenralia.network.api.ApiResponse;

public class BaseActivity extends AppCompatActivity implements Animation.AnimationListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Created in onCreate; the request and animation methods use it without a null check, so they
     * must not run before onCreate.
     */
    ActivityNetworkManager networkWithUI;
    private LoadingProgressUtil mLoadingProgressUtil;
    private String mH5Referer;
    private String mUriString;
    private String mUuid;
    private String mAction;
    /**
     * Built once per activity instance, so the same receiver object is registered in onResume and
     * unregistered in onPause.
     */
    private IntentFilter mFilterTokenAction = new IntentFilter(TokenInvalidReceiver.TOKEN_ACTION);
    private TokenInvalidReceiver mTokenInvalidAction = new TokenInvalidReceiver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkWithUI = new ActivityNetworkManager(this);
        mLoadingProgressUtil = new LoadingProgressUtil(this);
        // With no intent or no extras, mUriString stays null and the URI parsing on resume is
        // skipped.
        Bundle bundle = null;
        Intent intent = getIntent();
        if (null != intent) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            mUriString = bundle.getString("NTeRQWvye18AkPd6G");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisProxy.onResume(this, getClass().getSimpleName());

        // Runs on every resume, but the launch URI is parsed only on the first, because it is
        // cleared afterwards.
        staticsRecordPageParameter();

        // Paired with the unregister in onPause, so the token-invalid receiver only acts while
        // this screen is in the foreground. Only senders holding the app's permission reach it.
        registerReceiver(mTokenInvalidAction, mFilterTokenAction, TokenInvalidReceiver.TOKEN_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisProxy.onPause(this, getClass().getSimpleName());

        // Goes through the catching wrapper, so a pause without a matching registration does not
        // throw.
        unregisterReceiverSafe(mTokenInvalidAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkWithUI != null) {
            networkWithUI.cancelAll();
        }
    }

    protected <T extends ApiResponse> void postRequest(AppServerRequest request, Class<T> responseClass,
            RequestListener<T> boAppServerRequestListener) {
        // The generic type ties the response class used for parsing to the listener's type.
        networkWithUI.sendRequest("post", request, responseClass, boAppServerRequestListener);
    }

    protected <T extends ApiResponse> void getRequest(AppServerRequest request, Class<T> responseClass,
            RequestListener<T> boAppServerRequestListener) {
        networkWithUI.sendRequest("get", request, responseClass, boAppServerRequestListener);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Passes false plus the duration at start; onAnimationEnd passes true and zero.
        networkWithUI.configureDelay(false, animation.getDuration());
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        networkWithUI.configureDelay(true, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingProgress(String... params) {
        // The helper ignores this call while its overlay is already in the view hierarchy.
        mLoadingProgressUtil.show();
    }

    public void dismissLoadingProgress() {
        mLoadingProgressUtil.dismiss();
    }

    /**
     * Example: a URI with "?h5_referer=a&hf_uuid=b" records h5_referer a, saves b as the stored
     * uuid, then records hf_uuid b. Without a URI, only the last step runs.
     */
    private void staticsRecordPageParameter() {
        if (!TextUtils.isEmpty(mUriString)) {
            Uri uri = Uri.parse(mUriString);
            mH5Referer = uri.getQueryParameter("h5_referer");
            if (!TextUtils.isEmpty(mH5Referer)) {
                StatisProxy.recordPageParameter("h5_referer", mH5Referer);
            }
            mUuid = uri.getQueryParameter("hf_uuid");
            if (!TextUtils.isEmpty(mUuid)) {
                StatHelper.saveUuid(this, mUuid);
            }
            mAction = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(mAction)) {
                StatisProxy.recordPageParameter("action", mAction);
            }
            // Cleared so later resumes do not record the same values again or overwrite a uuid
            // saved since.
            mUriString = null;
        }
        // Runs on every resume; getUuid falls back to the device id when nothing is stored.
        StatisProxy.recordPageParameter("hf_uuid", StatHelper.getUuid(this));
    }

    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            // Throws IllegalArgumentException when the receiver is not currently registered; that
            // case is swallowed.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }
}
