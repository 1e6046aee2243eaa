/*
 * Lets the user pick one photo or video for a journal post while a live CameraPreview runs behind
 * the controls. The source can be the gallery, the system camera or the system video recorder.
 * Each action first checks its runtime permissions. If they are missing, it requests them, and
 * onRequestPermissionsResult resumes the same action by request code. Results come back through
 * onActivityResult, which shows the file as the preview cover and adds it to list. Pressing
 * release posts list on EventBus under the tag "MaterialModel" and closes the screen. On start,
 * the newest camera or screenshot image is loaded as the album thumbnail.
 */
package com.dravalix.seaweed.module.journal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.utils.FileUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.MaterialModel;
import com.dravalix.seaweed.module.journal.widget.CameraPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JournalReleaseSelectMaterialActivity extends BaseActivity {
    private LinearLayout llAlbum;
    private ImageView ivAlbum;
    private ImageButton ibReturn;
    private TextView ibRelease;
    private CameraPreview cameraView;
    private ImageButton ibShot;
    private LinearLayout llBeauty;
    private RadioGroup rgImageVideo;
    private RadioButton rbImage;
    private RadioButton rbVideo;
    /**
     * Material picked in this session. Each gallery or shot click clears it first, and each
     * successful result adds one entry, so it holds only the latest pick. Images go in the first
     * constructor argument with an empty second; videos go the other way round.
     */
    private List<QuestionMaterialBean> list = new ArrayList<>();
    // 打开相册 返回码
    private int album_call_back = 100;
    // 相册权限
    private int album_permissions_call_back = 101;
    // 调用相机拍照 返回码
    private int camera_call_back = 102;
    // 相机权限 返回码
    private int camera_permissions_call_back = 102;
    // 录制视频 返回码
    private int video_call_back = 104;
    // 录制视频权限 返回码
    private int video_permissions_call_back = 103;
    // 调用相机预览 权限 返回码
    private int camera_preview_permissions_call_back = 104;
    /**
     * Capture files are named prefix + System.currentTimeMillis() + extension, for example
     * seaweed_image_<millis>.png or seaweed_video_<millis>.mp4.
     */
    private String image_prefix = "seaweed_image_";
    private String video_prefix = "seaweed_video_";
    /**
     * 相机保存的图片路径
     */
    private File cameraSavePath;

    /**
     * Uris handed to the capture app as EXTRA_OUTPUT. onActivityResult does not read them. It
     * tests the matching File fields (cameraSavePath, videoSavePath) instead.
     */
    private Uri imageUri;
    private Uri videoUri;
    private File videoSavePath;
    private MaterialModel materialModel;

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_select_material_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        materialModel = new MaterialModel();
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        ibRelease = findViewById(R.id.ib_release);
        cameraView = findViewById(R.id.camera_view);
        llAlbum = findViewById(R.id.ll_album);
        ivAlbum = findViewById(R.id.iv_album);
        ibShot = findViewById(R.id.ib_shot);
        llBeauty = findViewById(R.id.ll_beauty);
        rgImageVideo = findViewById(R.id.rg_image_video);
        rbImage = findViewById(R.id.rb_image);
        rbVideo = findViewById(R.id.rb_video);
        // The preview needs CAMERA and READ_EXTERNAL_STORAGE. If both are granted, the thumbnail
        // loads and startPreview is scheduled now; otherwise it waits for the permission callback
        // with camera_preview_permissions_call_back.
        openCameraPreviewPermissions();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(v -> {
            closeActivity();
        });
        ibRelease.setOnClickListener(v -> {
            // An empty list posts nothing, so subscribers get an event only after a successful
            // pick. The screen closes either way.
            if (!ListUtil.isEmpty(list)) {
                EventBus.getDefault().post(new MessageEvent<List<QuestionMaterialBean>>("MaterialModel", list));
            }
            closeActivity();
        });
        // This only swaps the shot button icon. The actual mode is read from rbImage.isChecked()
        // at click time.
        rgImageVideo.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_image) {
                ibShot.setImageResource(R.mipmap.take_photo);
            } else {
                ibShot.setImageResource(R.mipmap.record_video);
            }
        });
        llAlbum.setOnClickListener(v -> {
            // Clearing before the new request drops the earlier pick even if the new one is
            // cancelled or denied.
            list.clear();
            openAlbumApplyPermissions();
        });
        ibShot.setOnClickListener(v -> {
            // Same clearing rule as the album. After it, image mode goes to the camera and any
            // other checked state goes to video recording.
            list.clear();
            if (rbImage.isChecked()) {
                openCameraApplyPermissions();
            } else {
                recordVideoApplyPermissions();
            }
        });
    }

    /**
     * 调用相册权限
     */
    private void openAlbumApplyPermissions() {
        // 权限检查
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, album_permissions_call_back);
        }
    }

    /**
     * 调用相机权限
     */
    private void openCameraApplyPermissions() {
        // 权限检查
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, camera_permissions_call_back);
        }
    }

    /**
     * 调用相机预览权限
     */
    private void openCameraPreviewPermissions() {
        // 权限检查
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openCameraPreview();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, camera_preview_permissions_call_back);
        }
    }

    /**
     * 调用录像权限
     */
    private void recordVideoApplyPermissions() {
        // 权限检查
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            recordVideo();
        } else {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, video_permissions_call_back);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == album_permissions_call_back) {
            // Only one permission was requested, so only grantResults[0] is checked. An empty
            // array, as from an interrupted request, counts as denied and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已授权
                openAlbum();
            } else {
                ToastUtils.showToast(mContext, "请打开存储卡权限");
            }
        } else if (requestCode == camera_permissions_call_back) {
            // CAMERA and WRITE_EXTERNAL_STORAGE were requested in that order, so both slots must
            // be granted. For example, [GRANTED, DENIED] shows the toast and the camera does not
            // open.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                //已授权
                openCamera();
            } else {
                ToastUtils.showToast(mContext, "请打开相机权限");
            }
        } else if (requestCode == video_permissions_call_back) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                //已授权
                recordVideo();
            } else {
                ToastUtils.showToast(mContext, "请打开相机权限");
            }
        } else if (requestCode == camera_preview_permissions_call_back) {
            // Same two-slot rule for CAMERA and READ_EXTERNAL_STORAGE. When denied, neither the
            // thumbnail nor the preview is started.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                //已授权
                openCameraPreview();
            } else {
                ToastUtils.showToast(mContext, "请打开相机权限");
            }
        }
    }

    /**
     * 调用相机预览
     */
    private void openCameraPreview() {
        // Any exception from the MediaStore queries or decoding is printed and leaves bitmap null.
        // The album button then shows the placeholder drawable instead.
        Bitmap bitmap = null;
        try {
            Pair<Long, String> latestPhoto = getLatestPhoto(this);
            if (latestPhoto != null) {
                String path = latestPhoto.second;
                File file = new File(path);
                if (file.exists()) {
                    // decodeFile returns null for a file it cannot decode, which also leads to the
                    // placeholder.
                    bitmap = BitmapFactory.decodeFile(path);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ivAlbum.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_corners_5dp_solid_777472));
        } else {
            ivAlbum.setImageBitmap(bitmap);
        }
        // startPreview runs 300 ms later on a Handler bound to the calling thread's Looper, not
        // inline with the thumbnail load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraView.startPreview();
            }
        },300);
    }

    /**
     * 调用相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        // The chosen item's Uri comes back in data.getData() under album_call_back.
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*;video/*");
        startActivityForResult(intent, album_call_back);
    }

    /**
     * 调用相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file sits in the app-specific Pictures directory. Its path is kept in
        // cameraSavePath so the result handler can check it.
        cameraSavePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                image_prefix + System.currentTimeMillis() + ".png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider.GenericFileProvider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, camera_call_back);
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        // EXTRA_VIDEO_QUALITY 1 asks for high quality (0 is low). EXTRA_DURATION_LIMIT is in
        // seconds, so recording stops at 10 s.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        //录制视频的质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        //限制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // Videos are also stored under the app's Pictures directory, as
        // seaweed_video_<millis>.mp4.
        videoSavePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                video_prefix + System.currentTimeMillis() + ".mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider.GenericFileProvider", videoSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(videoSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(intent, video_call_back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == album_call_back) {
            if (resultCode == RESULT_OK && data != null) {
                // FileUtils resolves the picked Uri to a File. A null file or a zero-length file
                // is ignored, so nothing is shown or added.
                File file = FileUtils.getFile(mContext, data.getData());
                if (file != null && file.length() > 0) {
                    showImage(file.getAbsolutePath());
                    // The type is guessed only from the file extension. For example, clip.mp4
                    // gives video/mp4 and goes in the video slot, while an unknown extension gives
                    // null and is stored as an image.
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                    String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                    if (mimeTypeFromExtension != null && mimeTypeFromExtension.contains("video")) {
                        list.add(new QuestionMaterialBean("", file.getAbsolutePath()));
                    } else {
                        list.add(new QuestionMaterialBean(file.getAbsolutePath(), ""));
                    }
                }
            }
        } else if (requestCode == camera_call_back) {
            // With EXTRA_OUTPUT set, camera apps may return no data Intent. Success is therefore
            // judged by RESULT_OK plus a non-empty file at cameraSavePath.
            if (resultCode == RESULT_OK && cameraSavePath != null && cameraSavePath.length() > 0) {
                showImage(cameraSavePath.getAbsolutePath());
                list.add(new QuestionMaterialBean(cameraSavePath.getAbsolutePath(), ""));
            }
        } else if (requestCode == video_call_back) {
            if (resultCode == RESULT_OK && videoSavePath != null && videoSavePath.length() > 0) {
                // The video path goes through showImage as the cover, the same way photos do.
                showImage(videoSavePath.getAbsolutePath());
                list.add(new QuestionMaterialBean("", videoSavePath.getAbsolutePath()));
            }
        }
    }

    /**
     * The CameraPreview cover is set only when the path exists on disk; missing paths are skipped
     * without notice.
     */
    private void showImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            cameraView.setCover(path);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera held by the preview after the base class teardown.
        cameraView.destroyCamera();
    }

    /**
     * 获取手机系统最新的照片
     *
     * @param context
     * @return 修改时间与照片路径
     */
    public Pair<Long, String> getLatestPhoto(final Context context) {
        /** * camera的path是绝对路径，得到sd卡内image的根路径 * screenshots 是屏幕快照的根路径 */
        final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        final String SCREENSHOTS_IMAGE_BUCKET_NAME = getScreenshotsPath();
        /** * 得到camera的id */
        final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);
        // Bucket ids come from getBucketId on each folder path and are compared with the BUCKET_ID
        // column.
        final String SCREENSHOTS_IMAGE_BUCKET_ID = getBucketId(SCREENSHOTS_IMAGE_BUCKET_NAME);
        /** * 获取最新的图片 */
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };
        // Both queries use this one-argument selection and sort by DATE_MODIFIED descending, so
        // the first row is the newest image in that folder.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
        String[] selectionArgs = new String[]{CAMERA_IMAGE_BUCKET_ID};
        String[] selectionArgsForScreenshots = new String[]{SCREENSHOTS_IMAGE_BUCKET_ID};

        Pair<Long, String> cameraPair = null;
        Pair<Long, String> screenshotsPair = null;

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A folder with no matching image leaves its pair null. DATE_MODIFIED is seconds since the
        // epoch.
        if (cursor.moveToFirst()) {
            cameraPair = new Pair<>(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
        }
        cursor.close();

        cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgsForScreenshots, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor.moveToFirst()) {
            screenshotsPair = new Pair<>(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The newer image wins. On a tie the screenshot is returned, so camera 500 against
        // screenshots 500 gives the screenshot. The method returns null only when neither folder
        // has a row.
        if (cameraPair != null && screenshotsPair != null) {
            if (cameraPair.first > screenshotsPair.first) {
                return cameraPair;
            } else {
                return screenshotsPair;
            }
        } else if (cameraPair != null && screenshotsPair == null) {
            return cameraPair;
        } else if (cameraPair == null && screenshotsPair != null) {
            return screenshotsPair;
        }

        return null;
    }

    private String getBucketId(String path) {
        // The id is the decimal form of the lowercased path's String hashCode, which can be
        // negative. For example, "/x/DCIM/Camera" is hashed as "/x/dcim/camera".
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public String getScreenshotsPath() {
        // DCIM/Screenshots is used if it exists. Otherwise Pictures/Screenshots is returned
        // without checking whether it exists.
        String screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots";
        File screenshotsFile = new File(screenshotsPath);
        if (!screenshotsFile.exists()) {
            screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
        }
        return screenshotsPath;
    }
}
