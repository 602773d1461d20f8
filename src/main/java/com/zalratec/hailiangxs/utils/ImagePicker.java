/*
 * Launches the gallery, camera and crop screens for a result, then in onActivityResult checks that
 * the expected image file exists before passing its path to a PickCallback. It is a lazily created
 * singleton whose mutable fields carry state from the launching call to the later result call, so
 * the same instance must handle both. The timeStamp set by openGallery or openCamera also names
 * the file written by startCrop, so a crop is meant to follow one of those calls. Camera and crop
 * files are placed under picturesDir by buildImagePath.
 */
package com.zalratec.hailiangxs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片选择管理类
 */

public class ImagePicker {

    /**
     * Created on first getInstance call and shared for the life of the process.
     */
    private static ImagePicker instance;

    private static final String rootName = "jiuwei";  //文件根目录
    private static final int REQUEST_CAMERA = 11111; //相机请求码
    private static final int REQUEST_GALLERY = 11112; //相册请求码
    private static final int REQUEST_CROP = 11113; //裁剪请求码
    /**
     * Computed once when the class loads, from the external storage root plus the rootName folder.
     */
    private static final String picturesDir = Environment.getExternalStorageDirectory() + "/" + rootName + "/pictures/"; // xx/jiuwei/pictures/下

    /**
     * Set by openCamera and read back in onActivityResult for REQUEST_CAMERA.
     */
    private String cameraPath;  //相机拍摄图片的存放路径
    /**
     * Set by startCrop and read back in onActivityResult for REQUEST_CROP.
     */
    private String cropPath;  //裁剪图片的存放路径
    /**
     * Stays empty until openGallery or openCamera runs.
     */
    private String timeStamp =""; //成像时间

    /**
     * 适配7.0
     */
    private static final String providerAuthority = "com.zalratec.iduxs.fileprovider";

    /**
     * 单例模式
     *
     * @return
     */
    public static ImagePicker getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each constructing one.
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }


    /**
     * 打开相册
     *
     * @param activity
     */
    public void openGallery(Activity activity) {
        /**时间戳转换格式:yyyy_MMdd_hhmmss*/
        timeStamp = new SimpleDateFormat("yyyy_MMdd_hhmmss").format(new Date());
        // Nothing is launched unless external storage reports MEDIA_MOUNTED.
        if (isSdCardMounted()) {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            ToastUtil.showShort("摄像头尚未准备好");
        }
    }

    /**
     * Camera跳转
     *
     * @param activity
     */
    public void openCamera(Activity activity) {
        /**时间戳转换格式:yyyy_MMdd_hhmmss*/
        timeStamp = new SimpleDateFormat("yyyy_MMdd_hhmmss").format(new Date());
        if (isSdCardMounted()) {
            // The file name is rootName followed by the stamp in the yyyy_MMdd_hhmmss pattern,
            // plus ".jpeg".
            cameraPath = buildImagePath(rootName + timeStamp);
            // buildImagePath returns null only for an empty name.
            if (!TextUtils.isEmpty(cameraPath)) {
                File file = new File(cameraPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android N, file URIs handed to another app are rejected, so a FileProvider
                // content URI is sent with a read grant instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, providerAuthority, file));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                // Thrown when no installed app handles image capture.
                try {
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showShort("摄像头尚未准备好");
                }
            }
        } else {
            ToastUtil.showShort("SD卡不存在");
        }
    }

    /**
     * 启动截图
     *
     * @param srcImagePath 源图片路径
     * @param activity
     */
    public void startCrop(Activity activity, String srcImagePath) {
        File srcFile = new File(srcImagePath);
        if (!srcFile.getParentFile().exists()) {
            srcFile.getParentFile().mkdirs();
        }
        // With no earlier openGallery or openCamera, timeStamp is empty and the name becomes
        // "jiuwei_crop_.jpeg".
        cropPath = buildImagePath("jiuwei_crop" + "_" + timeStamp); //文件名
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri originUri;
        Uri outputUri;
        // Only the source gets a content URI on N and above; the output URI is a file URI in both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            originUri = FileProvider.getUriForFile(activity, providerAuthority, srcFile);
            outputUri = Uri.fromFile(new File(cropPath));
        } else {
            originUri = Uri.fromFile(srcFile);
            outputUri = Uri.fromFile(new File(cropPath));
        }
        intent.setDataAndType(originUri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio and a 300 by 300 pixel result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);//返回的是Uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }


    /**
     * 相机/相册返回结果
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @param pickCallback
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PickCallback pickCallback) {
        // resultCode is not read; a result is reported only when the expected file exists as a
        // regular file, and unknown request codes do nothing.
        switch (requestCode) {
            case REQUEST_CAMERA: //相机返回的结果
                // Relies on this same instance having run openCamera, since cameraPath lives only
                // in this field.
                if (!TextUtils.isEmpty(cameraPath)) {
                    File file = new File(cameraPath);
                    if (file.isFile()) {
                        if (null != pickCallback) {
                            pickCallback.onCameraResult(cameraPath);
                        }
                    }
                }
                break;
            case REQUEST_GALLERY: //相册返回的结果
                if (data != null) {
                    Uri uri = data.getData();
                    if (null != uri) {
                        // The picked Uri is turned into a file path by UriPathResolver, and that
                        // path must name a regular file before the callback runs.
                        String filePath = UriPathResolver.getInstance().getPath(activity,uri);
                        File file = new File(filePath);
                        if (file.isFile()) {
                            if (null != pickCallback) {
                                pickCallback.onGalleryResult(filePath);
                            }
                        }
                    }
                }
                break;
            case REQUEST_CROP: //截图返回的结果
                // Relies on this same instance having run startCrop to set cropPath.
                if (!TextUtils.isEmpty(cropPath)) {
                    File cropFile = new File(cropPath);
                    if (cropFile.isFile()) {
                        if (null != pickCallback) {
                            pickCallback.onCropResult(cropPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 生成图片存放路径
     *
     * @param fileName
     * @return
     */
    private static String buildImagePath(String fileName) {
        // Creates picturesDir on every call in case it was removed.
        File file = new File(picturesDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File image = null;
        // Returns null for a null or empty name; otherwise the absolute path of picturesDir plus
        // the name plus ".jpeg".
        if (!TextUtils.isEmpty(fileName)) {
            image = new File(picturesDir, fileName + ".jpeg");
        }
        return image != null ? image.getAbsolutePath() : null;
    }


    /**
     * 判断 SD Card 是否可用
     *
     * @return
     */
    private boolean isSdCardMounted() {
        // A read-only mount is a different state, so it counts as not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * One method per request type; each receives the absolute path of a file confirmed to exist.
     */
    public interface PickCallback {

        /**
         * 相册返回结果
         *
         * @param url
         */
        void onGalleryResult(String url);

        /**
         * 相机返回结果
         *
         * @param url
         */
        void onCameraResult(String url);


        /**
         * 截图返回结果
         *
         * @param url
         */
        void onCropResult(String url);
    }

}
