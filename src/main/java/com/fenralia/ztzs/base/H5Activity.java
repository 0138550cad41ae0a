/*
 * Shows a web page, taken from the "_url" intent extra, in a bridged WebView with an optional
 * title bar. The query parameter _needsNavigationBar decides whether the title bar shows, and
 * _reloadWhenViewAppear makes the page reload on resume when it is not already loading. When the
 * page asks for a file, a dialog offers the gallery (request code 0) or the camera (request code
 * 1). onActivityResult then passes the chosen URI to whichever callback is pending, and on cancel
 * or error it passes null. A location client is set up for the container, and its listener is
 * removed in onDestroy.
 */
package com.fenralia.ztzs.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenralia.jsbridge.client.BaseWebViewClient;
import com.fenralia.jsbridge.client.BridgeChromeClient;
import com.fenralia.ztzs.R;
import com.fenralia.ztzs.UploadImgActivity;
import com.fenralia.ztzs.webview.BaseWebView;
import com.fenralia.ztzs.webview.WebViewContainer;
import com.fenralia.ztzs.widget.Titlebar;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Route(path = "/xszs/h5")
public class H5Activity extends UploadImgActivity implements BridgeChromeClient.FileChooserListener, BaseWebViewClient.WebPageLifeCycleListener {

    private WebViewContainer webViewContainer;
    private Titlebar titlebar;
    private BaseWebView webView;
    protected LocationClient locationClient = null;
    /**
     * Pending callback for the page's single-file request, set in onOpenFileChooser and set back
     * to null once it has been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback for the multi-file request, set in onShowFileChooser and answered through
     * handleFileChooserResult or clearFileCallbacks.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Written by createImageFile just before the camera starts, then read back in onActivityResult
     * to find the photo.
     */
    private String cameraImagePath;
    private String forumType = "forum";
    /**
     * True between page start and finish, so that onResume does not reload a page that is still
     * loading.
     */
    private boolean pageloading;
    private String _url;

    /**
     * Item 0 opens the gallery and item 1 opens the camera; these positions are also the request
     * codes that onActivityResult switches on.
     */
    private CharSequence[] chooserItems = {"从相册选择", "拍照"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subsequent);
        webViewContainer = findViewById(R.id.subsequent_webview_container);
        titlebar = webViewContainer.getTitlebar();
        webView = webViewContainer.getWebView();
        webView.setOpenFileChooserCallBack(this);
        webView.setOnReceivedTitleListener(new BridgeChromeClient.TitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titlebar.titleText.setText(title);
            }
        });
        titlebar.leftFirstIcon.setVisibility(View.VISIBLE);
        titlebar.leftFirstIcon.setText(R.string.ic_back);
        titlebar.leftFirstIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first icon steps back through the page history and closes the screen only
                // when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The second icon always closes the screen, however much page history there is.
        titlebar.leftSecondIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener is registered before loadUrl, so the first page's start and finish events
        // already update the title and pageloading.
        webView.addOnWebPageLifeCycleListener(this);
        initLocationClient();
        _url = getIntent().getStringExtra("_url");
        webView.loadUrl(_url);
        // The check ignores case: _needsNavigationBar=TRUE shows the bar, while a missing
        // parameter or any other value hides it.
        if(!TextUtils.isEmpty(_url) && !TextUtils.isEmpty(Uri.parse(_url).getQueryParameter("_needsNavigationBar"))
                && Uri.parse(_url).getQueryParameter("_needsNavigationBar").equalsIgnoreCase("true")){
            titlebar.setVisibility(View.VISIBLE);
        }else {
            titlebar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener from the location client set up in initLocationClient, and stops
        // lifecycle callbacks to this finishing activity.
        webViewContainer.unRegisterLocationListener();
        webView.removeOnWebPageLifeCycleListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While the container reports its confirm dialog state, Back calls the page's closeConfirm
        // handler and returns true, so the default back handling is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode && webViewContainer.getConfirmDialogStatus()) {
            webView.callHandler("closeConfirm", "", null);
        } else {
            result =  super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    public void onWebPageStarted() {
        titlebar.titleText.setText("载入中");
        // This flag is cleared again in onWebPageFinished; onResume reads it before reloading.
        pageloading = true;
    }

    @Override
    public void onWebPageFinished() {
        titlebar.titleText.setText(webView.getTitle());
        pageloading = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(_url)){
            String _reloadWhenViewAppear = Uri.parse(_url).getQueryParameter("_reloadWhenViewAppear");
            // A reload happens only when the parameter equals "true", ignoring case, and no load
            // is in progress, so returning mid-load does not restart the page.
            if(!TextUtils.isEmpty(_reloadWhenViewAppear) && _reloadWhenViewAppear.equalsIgnoreCase("true") && !pageloading){
                Log.d("H5Activity", "onResume: _reloadWhenViewAppear isFinished");
                webView.reload();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initLocationClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(0);//设置发起定位请求的间隔时间 ≥1000ms 才是有效的
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);//打开gps
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);//设置是否返回位置语义化信息
        option.setIsNeedLocationPoiList(false);//设置是否返回POI的信息
        option.setIgnoreKillProcess(true);//设置定位SDK是否在后台服务
        option.SetIgnoreCacheException(false);//设置是否收集Crash信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果

        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(option);
        // The client is created here but used by the container, which also owns unregistering its
        // listener.
        webViewContainer.setLocationClient(locationClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as the user backing out of the camera or gallery, answers
        // the pending callbacks with null.
        if (resultCode != RESULT_OK) {
            clearFileCallbacks();
            return;
        }

        switch (requestCode) {
            case 0:
            case 1:
                try {
                    if (uploadMessage != null || uploadMessageArray != null) {
                        // When no data intent comes back, the photo file saved at cameraImagePath
                        // is used; otherwise the picked URI from data is used.
                        Uri result = data == null || resultCode != RESULT_OK ? Uri.fromFile(new File(cameraImagePath)) : data.getData();
                        // The single-file callback gets this URI directly, while the array
                        // callback goes through handleFileChooserResult, which chooses the URI by
                        // request code.
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        } else if (uploadMessageArray != null) {
                            handleFileChooserResult(requestCode, data);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here still answers both callbacks with null, so the page's
                    // request does not stay open.
                    e.printStackTrace();
                    clearFileCallbacks();
                }
                break;
        }
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        // The callback is stored and answered later, in onActivityResult or when the dialog is
        // cancelled.
        uploadMessage = valueCallback;
        showFileChooserDialog();
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> valueCallback) {
        // Same flow as onOpenFileChooser, but for the callback that takes an array of URIs.
        uploadMessageArray = valueCallback;
        showFileChooserDialog();
    }

    private void handleFileChooserResult(int requestCode, Intent data) {
        // Starts as a one-element array holding null, which is what gets delivered if the request
        // code is neither 0 nor 1.
        Uri[] results = new Uri[]{null};
        if (requestCode == 1) {
            File file = new File(cameraImagePath);
            Uri fileUri = Uri.fromFile(file);
            // Tells the media scanner about the new photo so it shows up in the gallery, before
            // its file URI is handed to the page.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(mediaScanIntent);
            results = new Uri[]{Uri.fromFile(file)};
        } else if (requestCode == 0) {
            results = new Uri[]{data.getData()};
        }

        // The caller has already checked that uploadMessageArray is not null; setting it to null
        // afterwards means it is answered only once.
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    public void showFileChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dismissing the dialog without choosing an item passes null to the pending callbacks
        // through CancelListener.
        builder.setOnCancelListener(new CancelListener());
        builder.setItems(chooserItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item position becomes the request code: position 0 starts the gallery with
                // code 0, and any other position starts the camera with code 1.
                if (which == 0) {
                    startActivityForResult(createPickImageIntent(), 0);
                } else {
                    startActivityForResult(createCameraIntent(), 1);
                }
            }
        });
        builder.show();
    }

    private Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wraps the image picker in the system chooser with no title, so the user can pick which
        // app supplies the image.
        return Intent.createChooser(intent, null);
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, the intent is returned as it is, without EXTRA_OUTPUT.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoURI = null;
            try {
                // createImageFile runs first and records cameraImagePath, which onActivityResult
                // later reads; its file is shared as a content URI from the FileProvider
                // authority.
                photoURI = FileProvider.getUriForFile(H5Activity.this,
                        "com.mapshine.manpanxiang.common.utils.GenericFileProvider",
                        createImageFile());
                // Continue only if the File was successfully created
                if (photoURI != null) {
                    List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Every app that can handle the capture intent is given read and write access
                    // to the URI, so whichever camera the user picks can write the photo.
                    for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                        String packageName = resolvedIntentInfo.activityInfo.packageName;
                        //Grant read/write permission for the URI to every app that can handle the capture intent
                        grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // If createImageFile throws, this line is skipped and the intent is returned
                    // without an output location.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return cameraIntent;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes in a Camera folder under the public DCIM directory; mkdirs creates the
        // folder when it is missing.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        storageDir.mkdirs();
        // The name is JPEG_ plus the yyyyMMdd_HHmmss time and an underscore, then a unique suffix
        // from createTempFile and .jpg, so two shots in the same second get different files.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Saving the absolute path here is what links this file to the camera result read in
        // onActivityResult.
        cameraImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void clearFileCallbacks() {
        // Each pending callback gets null and is then set to null, so the page's request ends and
        // that callback is not answered a second time.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    private class CancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the chooser dialog gives the same outcome as a non-OK activity result.
            clearFileCallbacks();
        }
    }
}
