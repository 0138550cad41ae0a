/*
 * Robolectric tests for the IM library's base screen and for the image-upload screen, run against
 * a server started fresh for each test. setUp points AppUrls and StatisProxy at that server and
 * grants storage and camera permissions, so every request the app sends reaches it. The tests then
 * read the server's "im" node to check stored and refused uploads. The upload tests share the
 * answers list, which the JsCallback given to setUploadParams fills. They also share the static
 * Images provider, registered under the MediaStore authority so album queries return the files in
 * Images.paths. uploadTwoFromAlbum must fill those paths and register the provider before it opens
 * the pick menu.
 */
package com.pingan.im.imlibrary;

import static com.fenralia.ztzs.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.common.AppUrls;
import com.fenralia.common.user.UserSession;
import com.fenralia.haofang.statsdk.statis.StatisProxy;
import com.fenralia.im.R;
import com.fenralia.jsbridge.JsCallback;
import com.fenralia.ztzs.UploadImgActivity;
import com.pingan.im.imlibrary.album.MultipleAlbumActivity;
import com.pingan.im.imlibrary.base.BaseHftActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** IM base screen services, image upload's native part and the IM server client. */
@RunWith(RobolectricTestRunner.class)
public class ImBaseTest {

    private StandInServer server;
    /**
     * The server's "im" node; tests raise or lower maxUploadBytes in it and poll its uploads and
     * rejected entries while the activity is still uploading.
     */
    private JSONObject im;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so uploads and rejections never carry
        // over between tests.
        server = StandInServer.start();
        im = server.data.getJSONObject("im");
        // The trailing slash matters because app paths are appended directly to this base.
        AppUrls.setServerUrl(server.url() + "/");
        StatisProxy.setServerUrl(server.url() + "/stats");
        // Granted before any activity is built, so the album and camera flows start with access
        // already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Reads the text of the view with this id in the dialog; the view must be a TextView.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void baseHftActivityServices() {
        BaseHftActivity activity = Robolectric.buildActivity(BaseHftActivity.class).setup().get();

        // Both the dialog's own state and the activity's flag are checked, so showing and closing
        // must keep them in step.
        activity.showLoadingProgress();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && activity.isLoadingProgressShowing());
        activity.closeLoadingProgress();
        assertFalse(loading.isShowing() || activity.isLoadingProgressShowing());

        // Slot 0 counts taps on the warning's positive button and slot 1 counts the custom
        // dialog's negative listener; an array lets the anonymous listeners change the counts.
        final int[] clicks = new int[2];
        activity.showWarningDialog("网络不给力", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks[0]++;
            }
        });
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(warning, R.id.pa_dialog_title));
        assertEquals("网络不给力", text(warning, R.id.pa_dialog_message));
        // The warning dialog shows only a positive button, and tapping it both calls the listener
        // and dismisses the dialog.
        assertEquals(View.GONE, warning.findViewById(R.id.pa_dialog_negative).getVisibility());
        warning.findViewById(R.id.pa_dialog_positive).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(warning.isShowing());

        // The empty message hides the message view, the null is the positive listener, and the
        // last listener is attached to the negative button.
        activity.showCustomDialog("是否确认拨打电话", "", "确定", "取消", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[1]++;
            }
        });
        Dialog custom = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, custom.findViewById(R.id.pa_dialog_message).getVisibility());
        assertEquals("确定", text(custom, R.id.pa_dialog_positive));
        assertEquals("取消", text(custom, R.id.pa_dialog_negative));
        custom.findViewById(R.id.pa_dialog_negative).performClick();
        assertEquals(1, clicks[1]);
        // Closing is a separate call here; the test does not expect the negative tap alone to
        // dismiss the dialog.
        activity.closeCustomDialog();
        assertFalse(custom.isShowing());

        activity.showToast(R.string.warning_loading);
        assertEquals("加载中…", ShadowToast.getTextOfLatestToast());

        EditText edit = new EditText(activity);
        // The EditText is 100 px high, so a tap 50 px below its top lands inside it and a tap 300
        // px below lands outside it.
        activity.setContentView(edit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Runs the pending layout so getLocationInWindow returns the laid-out position.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(edit); // Robolectric's getCurrentFocus answers what this sets
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // A touch inside the focused field leaves the soft keyboard shown.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 50, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A touch outside the focused field hides the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 300, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        UserInfoBean user = new UserInfoBean();
        user.iUserID = "10001";
        // Built, set up and destroyed before the user is set, so it must not pick up the later
        // change.
        BaseHftActivity closed = Robolectric.buildActivity(BaseHftActivity.class).setup().destroy().get();
        UserSession.getInstance().setUserInfo(user);
        // The live screen reads the id from the session set after it was created.
        assertEquals("10001", activity.getCurrentUserId());
        assertNotSame("a destroyed screen is told no more", user, closed.hftUserInfo);
    }

    /** Lists the given files as the device's images. */
    public static class Images extends ContentProvider {
        /**
         * Static, so every provider instance and test shares it; uploadTwoFromAlbum clears it
         * before adding files.
         */
        static List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One DATA column with a row per listed path, in list order, whatever the projection,
            // selection or sort.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle(); // MediaStore.scanFile(arg) for the camera intent: the file's own Uri
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates the directory if needed and writes size zero bytes, so the server's recorded size
     * equals this number.
     */
    static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Each string passed to the upload callback, in arrival order; empty means no answer has come
     * yet.
     */
    final List<String> answers = new ArrayList<>();

    /** UploadImgActivity asked by the page for up to two images, its pick menu tapped at the given item. */
    UploadImgActivity pickMenu(int item) {
        // The arguments are the id "42", the type "house" and a limit of 2 images; the album
        // request carries that limit.
        UploadImgActivity activity = Robolectric.buildActivity(UploadImgActivity.class).setup().get();
        activity.setUploadParams("42", "house", 2, new JsCallback() {
            @Override
            public void onCallBack(String data) {
                answers.add(data);
            }
        });
        // The pick menu opens as soon as the upload parameters are set.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Tapping an item must also dismiss the menu.
        menu.getContentView().findViewById(item).performClick();
        assertFalse(menu.isShowing());
        return activity;
    }

    static void mediaProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registers Images under MediaStore's authority, so MediaStore queries and the scan call
        // made by the screen reach it.
        Robolectric.buildContentProvider(Images.class).create(info);
    }

    /** Picks a.jpg and b.jpg (sizes 100 and 300) in MultipleAlbumActivity and hands the result back. */
    UploadImgActivity uploadTwoFromAlbum() throws Exception {
        // a.jpg is 100 bytes and b.jpg is 300 bytes; the retry test's limits of 200 and 1000
        // depend on these sizes.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("pics");
        Images.paths.clear();
        Images.paths.add(file(dir, "a.jpg", 100).getPath());
        Images.paths.add(file(dir, "b.jpg", 300).getPath());
        mediaProvider();
        UploadImgActivity activity = pickMenu(R.id.pick_form_ablum);
        // The album is launched for a result; its intent is then used to build
        // MultipleAlbumActivity directly.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.intent.getIntExtra("max_selected_num_key", 0));
        Activity album = Robolectric.buildActivity(MultipleAlbumActivity.class, request.intent).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        // Positions 0 and 1 follow the provider's row order, so they select a.jpg and then b.jpg.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        album.findViewById(R.id.album_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Hands the album's result intent back to the upload screen as if the album had returned
        // it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        return activity;
    }

    @Test
    public void albumImagesUploadedAndAnswered() throws Exception {
        uploadTwoFromAlbum();
        // Waits for the first callback answer, which comes only after the uploads finish.
        JSONObject answer = JSON.parseObject(waitFor(() -> answers.isEmpty() ? null : answers.get(0)));
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("42", answer.getJSONObject("data").getString("id"));
        JSONArray pics = answer.getJSONObject("data").getJSONArray("pic");
        assertEquals(2, pics.size());
        String[] names = {"a.jpg", "b.jpg"};
        int[] sizes = {100, 300};
        for (int i = 0; i < 2; i++) {
            JSONObject pic = pics.getJSONObject(i);
            // Entries keep the selection order, so index 0 is a.jpg (100 bytes) and index 1 is
            // b.jpg (300 bytes).
            assertEquals(names[i], pic.getString("sFilename"));
            assertEquals("jpg", pic.getString("sExt"));
            // sKey is the key under which the server stored the file, and its size proves the
            // whole file was sent.
            assertEquals(sizes[i], im.getJSONObject("uploads").getJSONObject(pic.getString("sKey")).getIntValue("size"));
        }
    }

    @Test
    public void failedUploadRetriedNextRoundAndGivenUpAfterFive() throws Exception {
        // With a 200-byte limit, a.jpg (100) is stored and b.jpg (300) is refused.
        im.put("maxUploadBytes", 200);
        uploadTwoFromAlbum();
        // round 1: a.jpg stored, b.jpg refused; then the server takes b.jpg, which round 2 sends again
        waitFor(() -> im.getJSONObject("uploads").size() == 1 && im.getJSONArray("rejected").size() == 1);
        // Raising the limit to 1000 lets the next round store b.jpg, which completes the answer.
        im.put("maxUploadBytes", 1000);
        JSONObject answer = JSON.parseObject(waitFor(() -> answers.isEmpty() ? null : answers.get(0)));
        assertEquals(2, answer.getJSONObject("data").getJSONArray("pic").size());
        assertEquals(2, im.getJSONObject("uploads").size());

        answers.clear();
        im.getJSONObject("uploads").clear();
        im.getJSONArray("rejected").clear();
        // The limit stays at 200, so b.jpg is refused in every round until the activity gives up.
        im.put("maxUploadBytes", 200);
        uploadTwoFromAlbum();
        waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Five refusals of b.jpg, one stored file and no answer: the screen gives up with a toast
        // instead of calling back.
        assertEquals(5, im.getJSONArray("rejected").size());
        assertEquals(1, im.getJSONObject("uploads").size());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void cameraPhotoCompressedIntoCacheAndUploaded() throws Exception {
        // Reports a camera on the device so the camera choice goes on to launch the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        mediaProvider();
        UploadImgActivity activity = pickMenu(R.id.pick_form_camera);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The photo must be written to the file named in EXTRA_OUTPUT, since the capture result
        // itself carries no data.
        File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        // Random pixels, seeded for repeatability, compress poorly, so the 1350x1800 JPEG at
        // quality 100 exceeds 1 MB and the screen has to shrink it.
        int[] noise = new int[1350 * 1800];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap.createBitmap(noise, 1350, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        assertTrue(photo.length() > 1024 * 1024);
        // The null data intent means the screen must read the photo from its own output file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        JSONObject answer = JSON.parseObject(waitFor(() -> answers.isEmpty() ? null : answers.get(0)));
        JSONObject pic = answer.getJSONObject("data").getJSONArray("pic").getJSONObject(0);
        // The compressed copy is written into the screen's image cache under the reported file
        // name.
        File compressed = new File(activity.getImageCacheDir(activity), pic.getString("sFilename"));
        assertTrue(compressed.exists());
        // sampled down to 675x900, then JPEG quality lowered until at most 440 KB (400 KB + 10%)
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        // 675 is half of 1350, a downsample by 2.
        assertEquals(675, bounds.outWidth);
        // Integer division by 1024 gives whole KB, so the bound is checked against at most 440 KB.
        assertTrue(compressed.length() / 1024 <= 440);
        // The uploaded byte count equals the compressed file's length, so the compressed copy, not
        // the original photo, was sent.
        assertEquals(compressed.length(), im.getJSONObject("uploads").getJSONObject(pic.getString("sKey")).getIntValue("size"));
    }
}
