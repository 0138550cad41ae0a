/*
 * Lets a web page pick images from the album or the camera, send each one to the file server and
 * get the stored keys back through a JS callback. setUploadParams keeps the request id, tag and
 * callback, then shows the picker popup. Album picks come back with request code 2. Camera shots
 * come back with code 9001 and are compressed on an io thread before upload. uploadImages starts
 * one upload for every image still missing sExt or sKey and counts them in pendingUploads, and
 * each finished upload lowers that count through onImageUploaded. When the count reaches zero,
 * uploadImages runs again, so failed images are retried for at most five rounds, and once none
 * remain the JSON result goes to jsCallback.
 */
package com.fenralia.ztzs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pingan.im.imlibrary.album.MultipleAlbumActivity;
import com.pingan.im.imlibrary.album.PublishImageTpisPopwindow;
import com.pingan.im.imlibrary.api.HftImApi;
import com.pingan.im.imlibrary.api.upload.PaUploadResponseCallback;
import com.pingan.im.imlibrary.api.upload.UploadResult;
import com.pingan.im.imlibrary.base.BaseUtil;
import com.yanzhenjie.permission.AndPermission;
import com.fenralia.common.BaseActivity;
import com.fenralia.http.PaHttpException;
import com.fenralia.http.response.ResponseHeaders;
import com.fenralia.jsbridge.JsCallback;
import com.fenralia.network.api.ApiResponse;
import com.fenralia.ztzs.api.javascript.H5ImageBean;
import com.projectzero.android.library.helper.ImageHelper;
import com.projectzero.android.library.helper.imageloader.depend.Utils;
import com.projectzero.android.library.util.BitmapUtils;
import com.projectzero.android.library.util.DevUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UploadImgActivity extends BaseActivity {

    /**
     * Receives the serialized result, and uploadImages calls it without a null check, so
     * setUploadParams must run before any upload round finishes.
     */
    private JsCallback jsCallback;

    /**
     * Built once on the first showPickMenu call, so its listener keeps the maxSelectNum from that
     * first call.
     */
    private PublishImageTpisPopwindow imagePickerPopup;

    private BaseUtil dialogUtil;

    /**
     * Target the camera was told to write to; processCapturedPhoto reads it back after the camera
     * returns.
     */
    private File pendingPhotoFile;

    private CaptureCallback captureCallback;

    /**
     * Echoed back unchanged as "id" in the result JSON. extraTag is only passed along.
     */
    private String requestId = "-1", extraTag = "";

    // H5和原生交互的图片
    ArrayList<H5ImageBean> selectedImages = new ArrayList<>();

    // 等待上传的图片个数（需要上传多少张）
    private int pendingUploads = 0;
    // 上传图片失败的重试次数
    private int retryCount = 0;
    private final int maxCount = 100;

    public UploadImgActivity() {
    }

    /**
     * Must be called before the user picks anything, because the result handlers read requestId,
     * extraTag and jsCallback from these fields.
     */
    public void setUploadParams(String requestId, String extraTag, int maxSelectNum, JsCallback callback) {
        this.jsCallback = callback;
        this.requestId = requestId;
        this.extraTag = extraTag;
        showPickMenu(maxSelectNum);
    }

    private void showPickMenu(final int maxSelectNum) {
        if (imagePickerPopup == null) {
            imagePickerPopup = new PublishImageTpisPopwindow(UploadImgActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePickerPopup.dismiss();
                    // The popup is dismissed first, so it closes even when a permission check
                    // below fails and only shows a warning.
                    switch (view.getId()) {
                        case R.id.pick_form_ablum:
                            if (AndPermission.hasPermission(UploadImgActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                                Intent intent = new Intent(UploadImgActivity.this, MultipleAlbumActivity.class);
                                intent.putExtra("max_selected_num_key", maxSelectNum);
                                // Request code 2 is the one onActivityResult routes to
                                // handleAlbumResult.
                                startActivityForResult(intent, 2);
                            } else {
                                showWarning("无法打开相册，请检查是否已经打开读取本地文件权限。");
                            }
                            break;
                        case R.id.pick_form_camera:
                            if (AndPermission.hasPermission(UploadImgActivity.this, new String[]{Manifest.permission.CAMERA})) {
                                startCameraUpload();
                            } else {
                                showWarning("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
                            }
                            break;
                    }
                }
            });
        }
        // Guard so a second call while the popup is open doesn't show it twice.
        if (!imagePickerPopup.isShowing()) {
            imagePickerPopup.show();
        }
    }

    public void capturePhoto(CaptureCallback callback) {
        this.captureCallback = callback;
        // With no camera, onFailure is called at once and no activity is started.
        if (!hasCamera()) {
            if (captureCallback != null) {
                captureCallback.onFailure("设备无摄像头");
            }
        } else {
            // Named by System.nanoTime() in the public DCIM folder, for example
            // DCIM/123456789.jpg, so repeated shots get distinct names.
            File file = new File(getPhotoDir(), System.nanoTime() + ".jpg");
            // Code 9001 is the one onActivityResult routes to processCapturedPhoto.
            launchCamera(file, 9001);
        }
    }

    private void launchCamera(File file, int code) {
        pendingPhotoFile = file;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, code);
    }

    protected String getPhotoDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    private boolean hasCamera() {
        // FEATURE_CAMERA_ANY counts any camera, whether front, back or external.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void showWarning(String msg) {
        // One dialog helper is reused for every warning. Its button only closes the dialog.
        if (dialogUtil == null) {
            dialogUtil = new BaseUtil(UploadImgActivity.this);
        }
        dialogUtil.showWarningDialog(msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogUtil.closeWarningDialog();
            }
        });
    }

    private void startCameraUpload() {
        // onStart and onFailure do nothing here. Only a successful, compressed photo leads to an
        // upload.
        capturePhoto(new CaptureCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {

                dismissLoadingProgress();

                // A camera shot replaces any earlier album selection, so only this photo is
                // uploaded and reported.
                selectedImages.clear();
                String sPicturePath = file.getAbsolutePath();
                if (!TextUtils.isEmpty(sPicturePath)) {
                    H5ImageBean h5ImageBean = createImageBean(sPicturePath);
                    selectedImages.add(h5ImageBean);
                }

                if (selectedImages == null || selectedImages.isEmpty()) {
                    return;
                }
                uploadImages(selectedImages, requestId, extraTag);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void handleAlbumResult(Intent data) {
        // If the list is missing or empty, selectedImages keeps its previous contents.
        ArrayList<String> originPaths = data.getStringArrayListExtra("file_path_key");
        if (originPaths != null && originPaths.size() > 0) {

            selectedImages = toImageBeans(originPaths);
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }

        uploadImages(selectedImages, requestId, extraTag);
    }

    /**
     * selectpics转换成imagebeans.
     *
     * @param originPaths selectpics
     * @return imagebeans
     */
    public ArrayList<H5ImageBean> toImageBeans(ArrayList<String> originPaths) {

        // One bean per path, in the same order, and duplicate paths give duplicate beans.
        ArrayList<H5ImageBean> imageBeans = new ArrayList<>();

        for (String originPath : originPaths) {
            imageBeans.add(createImageBean(originPath));
        }
        return imageBeans;
    }

    /**
     * selectpics 转换成imagebean.
     *
     * @param originPath originpath
     * @return imagebean
     */
    private H5ImageBean createImageBean(String originPath) {
        H5ImageBean imageBean = new H5ImageBean();
        imageBean.setOriginPath(originPath);
        File file = new File(originPath);
        // The file name is the last path segment, for example "/sdcard/DCIM/a.jpg" gives "a.jpg".
        // sExt and sKey stay empty until an upload fills them.
        imageBean.setsFilename(file.getName());
        return imageBean;
    }

    /**
     * 上传所有图片
     *
     * @param images images
     */
    private void uploadImages(ArrayList<H5ImageBean> images, String requestId, String extraTag) {
        ArrayList<H5ImageBean> notUploadImages = new ArrayList<>();

        for (H5ImageBean image : images) {
            // An image counts as not uploaded when either field is empty, so images that already
            // succeeded are skipped on retry rounds.
            if (TextUtils.isEmpty(image.getsExt()) || TextUtils.isEmpty(image.getsKey())) {
                // 该图片还未上传
                notUploadImages.add(image);
            }
        }

        // Set before any upload starts, because each upload's completion lowers this count.
        pendingUploads = notUploadImages.size();
        if (pendingUploads == 0) {
            // 所有图片已经上传、调用js并传入图片数据
            retryCount = 0;

            dismissLoadingProgress();

            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            ApiResponse response = new ApiResponse();
            try {
                // The result looks like
                // {"id":"7","pic":[{"sExt":…,"sFilename":"a.jpg","sKey":…}]}, with one entry for
                // each selected image.
                jsonObject.put("id", requestId);

                // Reads selectedImages rather than the parameter. Every call passes
                // selectedImages, so both name the same list.
                for (H5ImageBean image : selectedImages) {
                    JSONObject pic = new JSONObject();
                    pic.put("sExt", image.getsExt());
                    pic.put("sFilename", image.getsFilename());
                    pic.put("sKey", image.getsKey());

                    jsonArray.add(pic);
                }

                jsonObject.put("pic", jsonArray);

                response.code = 0;
                response.msg = "success";
                response.data = jsonObject;

            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON error the page gets code -1 with the message and whatever was built so
                // far.
                response.code = -1;
                response.msg = e.getMessage();
                response.data = jsonObject;
            }

            jsCallback.onCallBack(JSON.toJSONString(response));

        } else if (pendingUploads > 0) {
            // 开始上传
            if (++retryCount > 5) {
                dismissLoadingProgress();
                showToast("图片上传失败");
                retryCount = 0;
                return;
            }

            // Shown once per round. The success branch above hides it again.
            showLoadingProgress();
            for (int i = 0; i < notUploadImages.size(); i++) {
                H5ImageBean h5ImageBean = notUploadImages.get(i);
                // The position in notUploadImages names the upload part, for example "uploadfile0"
                // and "uploadfile1".
                uploadImage(h5ImageBean, i);
            }
        }
    }

    /**
     * 上传单张图片
     *
     * @param h5ImageBean h5ImageBean
     * @param index       index
     */
    private void uploadImage(final H5ImageBean h5ImageBean, int index) {
        String originPath = h5ImageBean.getOriginPath();
        File originFile = new File(originPath);

        // Missing files are not sent, but they still lower the count so the round can end.
        if (originFile.exists()) {
            HftImApi.getInstance().UploadFileToServer(0, "uploadfile" + index, originFile, new PaUploadResponseCallback() {

                @Override
                public void onSuccess(int statusCode, String responseBody, UploadResult imUploadResult, ResponseHeaders headers) {
                    ApiResponse response = null;
                    // Keys are stored only when a result object arrives. Otherwise the bean stays
                    // empty and the next round sends it again.
                    if (imUploadResult != null) {
                        h5ImageBean.setsExt(imUploadResult.getsExt());
                        h5ImageBean.setsKey(imUploadResult.getsKey());

                        response = new ApiResponse();
                        response.code = 0;
                        response.data = h5ImageBean;
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, PaHttpException error) {
                }


                @Override
                public void onProgress(int progress, long currentSize) {
                    super.onProgress(progress, currentSize);
                    DevUtil.i("PublishHouseUploadImageActivity", "已上传:" + progress
                            + "%");
                }

                @Override
                public void onFinal() {
                    // The round's countdown depends on this being called once for each upload,
                    // since neither onSuccess nor onFailure lowers the count.
                    onImageUploaded();
                }
            });
        } else {
            // A file that is gone cannot be sent; it counts as a failed upload of this round.
            onImageUploaded();
        }
    }

    /**
     * 每上传一张图片之后都会调一下这个方法，当待上传数为0时，表示需要上传的图片都已经上传完了、可以通知js了
     */
    void onImageUploaded() {
        // Example: with three uploads, the third completion takes the count from 1 to 0 and starts
        // another round. If one image failed, that round finds one image, sets the count to 1 and
        // sends only that image.
        if (--pendingUploads == 0) {
            // 把上传失败的再传一次(注意不死循环)
            uploadImages(selectedImages, requestId, extraTag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or camera shots do nothing here, so captureCallback is not told about
        // them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9001:
                    processCapturedPhoto();
                    break;
                case 2:
                    handleAlbumResult(data);
                    break;
            }
        }
    }

    private void processCapturedPhoto() {
        // onFailure is called when the camera produced no file at the expected path.
        if (pendingPhotoFile == null || !pendingPhotoFile.exists()) {
            if (captureCallback != null) {
                captureCallback.onFailure("拍照失败");
            }
            return;
        }
        // onStart runs first. Then the photo is compressed to fit 675x900 at about 400 KB, and
        // onSuccess gets the compressed copy.
        Observable.just(pendingPhotoFile).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<File, String>() {
            @Override
            public String apply(File file) throws Exception {
                if (captureCallback != null) {
                    captureCallback.onStart();
                }
                return file.getAbsolutePath();
            }
        }).observeOn(Schedulers.io()).map(new Function<String, File>() {
            @Override
            public File apply(String picPath) throws Exception {
                return compressImage(picPath, 675, 900, 400);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                if (captureCallback != null) {
                    captureCallback.onSuccess(file);
                }
            }
        });
    }

    protected File compressImage(String sourcePath, int width, int height, int targetSz) {
        // The EXIF rotation is read from the original file before decoding, because the sampled
        // bitmap carries no orientation.
        int photoDegree = BitmapUtils.getBitmapDegree(sourcePath);
        Bitmap compressBmp = ImageHelper.getInstance(this)
                .decodeSampledBitmapFromFile(sourcePath, width, height);
        if (photoDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(photoDegree);
            // Redraws the bitmap rotated by the stored angle so the saved JPEG is upright. The
            // filter flag smooths the result.
            compressBmp = Bitmap.createBitmap(compressBmp, 0, 0, compressBmp.getWidth(), compressBmp.getHeight(),
                    matrix, true);
        }
        // getImageCacheDir ends with a separator, so this gives a path like
        // cache/img/123456789.jpg.
        String fileName = getImageCacheDir(this) + System.nanoTime() + ".jpg";
        return saveBitmap(fileName, compressBmp, targetSz);
    }

    /**
     * @param path      文件路径
     * @param cacheSize 目标大小(KB)
     * @return 保存后的文件，目录无法创建时为null
     */
    private File saveBitmap(String path, Bitmap bitmap, long cacheSize) {

        // The parent folder is everything before the last '/'. If it is missing and can't be
        // created, null is returned and nothing is written.
        File parentDir = new File(path.substring(0, path.lastIndexOf("/")));
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            return null;
        }
        // A size of zero or less falls back to 400 KB.
        if (cacheSize <= 0) {
            cacheSize = 400;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int num_options = 100; // 0-100
        // First try at the highest quality, 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, num_options, baos);
        // Above 1024 KB (kilobytes rounded down), compression restarts at quality 50 instead of
        // stepping down from 100.
        if ((baos.toByteArray().length / 1024) > 1024) {
            baos.reset();
            num_options = 50;
            bitmap.compress(Bitmap.CompressFormat.JPEG, num_options, baos);
        }
        // Steps the quality down by 10 while the size exceeds the target plus 10%. Example: a 400
        // KB target stops at 440 KB or less. Starting at 50, the tries are 40, 30 and 20, and the
        // loop then ends even if the file is still too large.
        while ((baos.toByteArray().length / 1024L) > (cacheSize * 1.1) && num_options > 20) {
            baos.reset();
            num_options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, num_options, baos);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file must not pass for the photo: the upload then reports the failure.
            new File(path).delete();
        } finally {
            // The bitmap is recycled here in every case, so the caller must not use it after
            // saveBitmap returns.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File is returned even when the write failed and the file was deleted. uploadImage's
        // exists check then treats it as failed.
        return new File(path);
    }
    /**
     * Returns the disk cache directory.
     */
    public String getImageCacheDir(Context context) {
        // Builds the cache folder path plus "img" and a trailing separator, for the caller to
        // append a file name.
        return (Utils.getCacheDir(context) + File.separator + "img" + File.separator);
    }

    /**
     * onStart fires before compression and onSuccess gets the compressed file. onFailure gets a
     * message when there is no camera or no photo file.
     */
    public static interface CaptureCallback {
        void onStart();

        void onSuccess(File file);

        void onFailure(String msg);
    }
}
