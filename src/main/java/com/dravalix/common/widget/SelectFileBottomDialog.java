/*
 * A bottom dialog fragment that lets the user take a photo, pick an image from the gallery or,
 * when asked for, record a video. Each option first checks its runtime permissions. If any are
 * missing it requests them and resumes in onRequestPermissionsResult; otherwise it launches the
 * external activity straight away. onActivityResult then checks the resulting file and passes its
 * absolute path to the OnDataCallBack inside a QuestionMaterialBean. The capture targets are
 * stored in fields before launch and read back when the result arrives. The callback must be set
 * before a result comes in, or the result is dropped.
 */
package com.dravalix.common.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.dravalix.common.R;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.utils.FileUtils;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.UploadFileUtils;

import java.io.File;

public class SelectFileBottomDialog extends DialogFragment {

    private String TAG = "SelectFileBottomDialog";

    private TextView tvTitle;
    private TextView tvSelectCamera;
    private TextView tvSelectAlbum;
    private TextView tvCancel;
    /**
     * The permission request codes (1000 to 1002) and the activity request codes (1003 to 1005)
     * are all distinct, so each callback can tell which action to resume.
     */
    private int request_album = 1000;
    private int request_camera = 1001;
    private int request_video = 1002;
    private int album_call_back = 1003;
    private int camera_call_back = 1004;
    private int video_call_back = 1005;
    /**
     * imageUri and videoUri are what the capture app writes to. cameraSavePath and videoSavePath
     * are the same targets as File objects, kept so onActivityResult can check the size and report
     * the path. They exist only as fields of this instance.
     */
    private Uri imageUri;
    private Uri videoUri;
    private File cameraSavePath;
    private File videoSavePath;
    private UploadFileUtils uploadFileUtils;
    private TextView tvSelectVideo;
    private String image_prefix = "seaweed_image_";
    private String video_prefix = "seaweed_video_";
    private OnDataCallBack onDataCallBack;

    /**
     * Passing KEY_SHOW_VIDEO as type shows the video option; any other value hides it.
     */
    public static SelectFileBottomDialog newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        SelectFileBottomDialog fragment = new SelectFileBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no type, the video option stays hidden.
     */
    public static SelectFileBottomDialog newInstance() {
        Bundle args = new Bundle();
        SelectFileBottomDialog fragment = new SelectFileBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }


    public static final String KEY_SHOW_VIDEO = "show_video";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_file_bottom_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.tv_title);
        tvSelectCamera = view.findViewById(R.id.tv_select_camera);
        tvSelectAlbum = view.findViewById(R.id.tv_select_album);
        tvSelectVideo = view.findViewById(R.id.tv_select_video);
        if (getArguments() != null) {
            // TextUtils.equals accepts a null type, which simply does not match.
            if (TextUtils.equals(getArguments().getString("type"), KEY_SHOW_VIDEO)) {
                tvSelectVideo.setVisibility(View.VISIBLE);
                // The video click listener is attached only when the option is visible.
                tvSelectVideo.setOnClickListener(v -> {
                    openVideoPermissions();
                });
            } else {
                tvSelectVideo.setVisibility(View.GONE);
            }
        } else {
            tvSelectVideo.setVisibility(View.GONE);
        }
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());

        tvSelectCamera.setOnClickListener(v -> openCameraWithPermissions());
        tvSelectAlbum.setOnClickListener(v -> openAlbumPermissions());
    }

    private void openAlbumPermissions() {
        // Gallery picking needs only storage read access. It is checked on every click because the
        // user can revoke it at any time.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request_album);
        }
    }

    private void openCameraWithPermissions() {
        // Photo capture needs both storage write and camera. If either is missing, both are
        // requested together and the flow continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request_camera);
        }
    }

    private void openVideoPermissions() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openVideo();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request_video);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array: index 0 is storage and, in the
        // two-permission requests, index 1 is camera.
        if (requestCode == request_album) {
            // An empty grantResults, which Android returns when the request is interrupted, falls
            // to the else branch and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 打开相册
                openAlbum();
            } else {
                ToastUtils.showToast(getContext(), "请打开存储卡权限");
            }
        } else if (requestCode == request_camera) {
            // Both entries must be granted, and length > 1 guards the two indexes. If either is
            // denied, the camera is not opened.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 打开照相机
                openCamera();
            } else {
                ToastUtils.showToast(getContext(), "请打开存储卡和相机权限");
            }
        } else if (requestCode == request_video) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 打开摄像
                openVideo();
            } else {
                ToastUtils.showToast(getContext(), "请打开存储卡和相机权限");
            }
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new timestamped name, seaweed_image_ followed by the current
        // milliseconds and .png, inside the app's own external pictures directory.
        cameraSavePath = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), image_prefix + System.currentTimeMillis() + ".png");
        // 适配android7.0, 给予临时访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider.GenericFileProvider", cameraSavePath);
            // The grant lets the camera app open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(cameraSavePath);
        }
        // With EXTRA_OUTPUT, the camera writes the full image to this Uri instead of returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, camera_call_back);
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images; the chosen item comes back as data.getData().
        intent.setType("image/*");
        startActivityForResult(intent, album_call_back);
    }

    private void openVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high quality, and the duration limit is in seconds, so recording
        // stops at 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // Videos also go into the pictures directory, named seaweed_video_ followed by the
        // milliseconds and .mp4.
        videoSavePath = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), video_prefix + System.currentTimeMillis() + ".mp4");
        // 适配android7.0, 给予临时访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider.GenericFileProvider", videoSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(videoSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(intent, video_call_back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; success is judged only by whether a non-empty file exists.
        if (requestCode == album_call_back) {
            // Null data ends here with no toast, unlike the failed-file case below.
            if (data != null) {
                // FileUtils.getFile turns the returned Uri into a File; a null or zero-length
                // result is reported as a failed pick.
                File file = FileUtils.getFile(getContext(), data.getData());
                if (file == null || file.length() == 0) {
                    ToastUtils.showToast(getContext(), "选择照片失败");
                } else {
                    uploadFile(file, true);
                }
            }
        } else if (requestCode == camera_call_back) {
            // If the user backs out of the camera, nothing is written, so length() is 0 (a missing
            // file also reports 0) and the failure toast shows.
            if (cameraSavePath != null && cameraSavePath.length() > 0) {
                uploadFile(cameraSavePath, true);
            } else {
                ToastUtils.showToast(getContext(), "拍照失败");
            }
        } else if (requestCode == video_call_back) {
            if (videoSavePath != null && videoSavePath.length() > 0) {
                // isImage false puts the path into the video slot of the bean.
                uploadFile(videoSavePath, false);
            } else {
                ToastUtils.showToast(getContext(), "拍摄失败");
            }
        }
    }

    /**
     * Nothing is transferred here. The path goes into a QuestionMaterialBean, image path first and
     * video path second, with the unused slot set to "". The dialog is not dismissed here, and
     * with no callback set the result is lost.
     */
    private void uploadFile(File file, boolean isImage) {
        if (file != null && onDataCallBack != null) {
            if (isImage) {
                onDataCallBack.callBack(new QuestionMaterialBean(file.getAbsolutePath(), ""));
            } else {
                // 视频
                onDataCallBack.callBack(new QuestionMaterialBean("", file.getAbsolutePath()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Released only when an instance was set.
        if (uploadFileUtils != null) {
            uploadFileUtils.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart on every start, so the window settings are applied again
        // whenever the fragment comes back.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // An outside tap closes the dialog without any call to the data callback.
            getDialog().setCanceledOnTouchOutside(true);
            //获取窗口管理器
            WindowManager wm = window.getWindowManager();
            //获取屏幕对象
            Display display = wm.getDefaultDisplay();
            //获取布局参数
            WindowManager.LayoutParams attributes = window.getAttributes();
            //初始化全局样式
            attributes.gravity = Gravity.BOTTOM;
            // Anchored at the bottom with its own animation, and 90% of the display wide: a
            // 1080-pixel screen gives (int)(1080 * 0.9) = 972 pixels.
            attributes.windowAnimations = R.style.BottomDialog_AnimationStyle;
            //更改窗口宽度
            attributes.width = (int) (display.getWidth() * 0.9);
            //应用布局参数
            window.setAttributes(attributes);
        }
    }

    /**
     * Returns this for chaining. Call it before launching any option, since uploadFile skips the
     * callback while it is null.
     */
    public SelectFileBottomDialog setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }
}
