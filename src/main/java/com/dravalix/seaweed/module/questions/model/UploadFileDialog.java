/*
 * Shows a small progress dialog that can't be cancelled, publishes a question, answer, log or
 * ship-log entry, and reports the outcome. When its view is created it reads the ReleaseBean
 * argument, and release() fills the shared map and releaseUrl. It then picks one of three RxJava
 * pipelines from the first material item: image upload, video upload, or text only. The media
 * pipelines upload each file to "material/" on an io thread, gather the returned ids into map's
 * "material" entry and post map as JSON to releaseUrl, while the text pipeline posts map directly.
 * Each then shows the result through setState on the main thread, waits two seconds, calls the
 * registered callback only on success, and dismisses itself.
 */
package com.dravalix.seaweed.module.questions.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.UploadFileBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.bean.questions.QuestionsReleaseSuccessBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult2;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.gson.GsonUtils;
import com.dravalix.seaweed.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;

public class UploadFileDialog extends DialogFragment {

    private static final String TAG = "UploadFileDialog";
    /**
     * These four keys are the only releaseType values release() matches; any other value adds no
     * fields and leaves releaseUrl empty.
     */
    public static final String KEY_QUESTIONS_RELEASE = "questions_release";
    public static final String KEY_ANSWER_RELEASE = "answer_release";
    public static final String KEY_JOURNAL_RELEASE = "journal_release";
    public static final String KEY_CLOCK_RELEASE = "clock_release";
    private ImageView ivState;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private OnDataCallBack onDataCallBack;
    private ReleaseBean releaseBean;
    /**
     * Request body shared by release() and the pipelines: release() writes the form fields, then
     * the chosen pipeline overwrites "material" with uploaded ids or an empty list before
     * GsonUtils.toJson serialises the whole map.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(4);
    /**
     * Path handed to HttpUrlList.getBaseUrl for the final publish request; it stays empty until
     * release() matches a release type.
     */
    private String releaseUrl = "";
    /**
     * Kept from onAttach because Luban needs a Context inside the image pipeline, which runs on an
     * io thread.
     */
    private Context context;
    /**
     * Holds whichever pipeline is running so onDestroy can dispose it, which also drops the
     * pending two-second delay and its dismiss call.
     */
    private Disposable disposable;

    /**
     * Use this factory rather than the constructor: the bean travels in the arguments Bundle under
     * "ReleaseBean", which onViewCreated reads back, so without it no publish starts. ReleaseBean
     * has to be Serializable for putSerializable to accept it.
     */
    public static UploadFileDialog newInstance(ReleaseBean releaseBean) {
        Bundle args = new Bundle();
        args.putSerializable("ReleaseBean", releaseBean);
        UploadFileDialog fragment = new UploadFileDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upload_file_progress_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        tvProgress = view.findViewById(R.id.tv_progress);
        ivState = view.findViewById(R.id.iv_state);
        // The three views are looked up first because setState writes to all of them; code 1 shows
        // the spinner before any network work begins.
        setState("正在发布....", 1);
        if (getArguments() != null) {
            releaseBean = (ReleaseBean) getArguments().getSerializable("ReleaseBean");
            if (releaseBean != null) {
                // Publishing starts only when the argument bean is present; without one the dialog
                // stays in its progress state.
                release();
            }
        }
        // Outside touches are ignored and every key, Back included, is consumed because the
        // listener returns true, so only the pipelines' own dismiss() closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Only the branch matching releaseType writes fields, and values are copied from the bean as
     * they are, except in the clock branch, which takes longitude and latitude from GlobalData
     * instead of the bean.
     */
    private void release() {
        if (releaseBean.releaseType.equals(KEY_QUESTIONS_RELEASE)) {
            releaseUrl = "question/";
            map.put("question_title", releaseBean.question_title);
            map.put("describe", releaseBean.describe);
            map.put("classify_id", releaseBean.classify_id);
        } else if (releaseBean.releaseType.equals(KEY_ANSWER_RELEASE)) {
            releaseUrl = "answer/";
            map.put("content", releaseBean.content);
            map.put("question_id", releaseBean.question_id);
        } else if (releaseBean.releaseType.equals(KEY_JOURNAL_RELEASE)) {
            releaseUrl = "log/";
            map.put("log_text", releaseBean.log_text);
            map.put("log_release_position", releaseBean.log_release_position);
            map.put("log_auth", releaseBean.log_auth);
            map.put("visible_user", releaseBean.visible_user);
            map.put("material", releaseBean.material);
            map.put("longitude", releaseBean.longitude);
            map.put("latitude", releaseBean.latitude);
        } else if (releaseBean.releaseType.equals(KEY_CLOCK_RELEASE)) {
            // Unlike the other three branches, this path comes from HttpUrlList.SHIP_LOG rather
            // than a literal.
            releaseUrl = HttpUrlList.SHIP_LOG;
            map.put("log_text", releaseBean.log_text);
            map.put("log_release_position", releaseBean.log_release_position);
            map.put("log_auth", releaseBean.log_auth);
            map.put("longitude", GlobalData.USER_LONGITUDE);
            map.put("latitude", GlobalData.USER_LATITUDE);
            map.put("port", releaseBean.port);
            map.put("mmsi", releaseBean.mmsi);
            map.put("ship_name", releaseBean.ship_name);
            map.put("visible_user", releaseBean.visible_user);
            map.put("material", releaseBean.material);
        }
        // releaseType() may be evaluated twice here; it only reads releaseBean, so both calls
        // agree.
        if (releaseType() == 1) {
            releaseImage();
        } else if (releaseType() == 2) {
            releaseVideo();
        } else {
            // For the text path "material" is reset to an empty list, replacing whatever the
            // journal or clock branch put there, so the text body carries an empty array.
            map.put("material", new ArrayList<>());
            releaseText();
        }
    }

    /**
     * Source-retention marker only; it declares no members and places no check on the int it
     * annotates.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReleaseType {
    }

    // 0: text only, 1: images, 2: video
    private
    @ReleaseType
    int releaseType() {
        // Only the first material item decides the kind, and video wins over image when both are
        // set: a first item with videos_content "a.mp4" and image_url "b.jpg" returns 2. An empty
        // list returns 0.
        if (ListUtil.isEmpty(releaseBean.material)) return 0;
        QuestionMaterialBean data = releaseBean.material.get(0);
        if (!TextUtils.isEmpty(data.videos_content)) {
            return 2;
        } else if (!TextUtils.isEmpty(data.image_url)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * fromIterable emits items in list order, and the filter drops null items, items without
     * image_url, and paths whose file is missing. If none survive, toList yields an empty list and
     * the publish still goes out with no ids. Each flatMap returns a source that is already
     * complete, so uploads run one after another on the io thread and the ids keep the material
     * order.
     */
    private void releaseImage() {
        disposable = Observable.fromIterable(releaseBean.material)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(@NonNull QuestionMaterialBean data) throws Exception {
                        if (data != null && !TextUtils.isEmpty(data.image_url)) {
                            File file = new File(data.image_url);
                            return file.exists();
                        }
                        return false;
                    }
                })
                .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull QuestionMaterialBean data) throws Exception {
                        // Luban compresses synchronously into a new file; the original is then
                        // removed only if its path carries one of the temporary-name markers
                        // checked in deleteFile.
                        File file = Luban.with(context).get(data.image_url);
                        deleteFile(data.image_url);
                        return Observable.just(file);
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(@NonNull File file) throws Exception {
                        // uploadFileBean stays null unless the server answers code 0 with data.
                        // That null becomes an error that ends the whole stream, so one failed
                        // image fails the release, and this code doesn't undo earlier uploads.
                        UploadFileBean uploadFileBean = null;
                        try {
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("image_url", file);
                            // The file goes under image_url and videos_content is sent blank;
                            // releaseVideo mirrors this with the fields swapped.
                            httpParams.put("videos_content", "");
                            Response response = OkGo.post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(httpParams)
                                    .execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                if (!TextUtils.isEmpty(json)) {
                                    HttpResult2<UploadFileBean> result = GsonUtils.toBean(json, UploadFileBean.class);
                                    if (result.code == 0 && result.data != null) {
                                        // The compressed copy is deleted only after a confirmed
                                        // upload, so a failed upload leaves it on disk.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        uploadFileBean = result.data;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return uploadFileBean != null ? Observable.just(uploadFileBean) : Observable.error(new Throwable("上传图片失败"));
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(@NonNull UploadFileBean uploadFileBean) throws Exception {
                        // Only the server-assigned id is kept; toList gathers the ids once every
                        // upload has succeeded.
                        return uploadFileBean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull List<Integer> integers) throws Exception {
                        QuestionsReleaseSuccessBean questionsReleaseSuccessBean = null;
                        try {
                            // Replaces the local material beans with the id list so the JSON body
                            // carries ids, e.g. [12, 15] for two images.
                            map.put("material", integers);
                            // The publish runs inside map on the same io thread and blocks on
                            // execute(); the TAG lets onDestroy cancel it.
                            Response response = OkGo.post(HttpUrlList.getBaseUrl(releaseUrl))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                if (!TextUtils.isEmpty(json)) {
                                    questionsReleaseSuccessBean = GsonUtils.fromJson(json, QuestionsReleaseSuccessBean.class);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return questionsReleaseSuccessBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull Throwable throwable) throws Exception {
                        return new QuestionsReleaseSuccessBean("服务器异常", -1);
                    }
                })
                .map(new Function<QuestionsReleaseSuccessBean, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull QuestionsReleaseSuccessBean data) throws Exception {
                        // setState runs before the delay, so the result text stays visible for two
                        // seconds before the subscriber dismisses; on success the EventBus event
                        // is also posted at this point.
                        if (data != null) {
                            if (data.error_code == 0) {
                                setState("发布成功", 0);
                            } else {
                                setState(TextUtils.isEmpty(data.msg) ? "发布失败" : data.msg, -1);
                            }
                        } else {
                            setState("发布失败", -1);
                        }
                        return data;
                    }
                })
                .delay(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        // The callback fires only for error_code 0; failures just close the dialog
                        // after their message has been shown.
                        if (data != null && data.error_code == 0 && onDataCallBack != null) {
                            onDataCallBack.callBack(data);
                        }
                        dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached only if something after onErrorReturn throws, since errors
                        // before it are replaced by the failure bean; it toasts the throwable's
                        // message and does not dismiss.
                        ToastUtils.showToast(getContext(), throwable.getMessage());
                    }
                });

    }

    // Only removes temporary files created by the app itself
    private void deleteFile(String path) {
        if (path.contains("seaweed_image_") || path.contains("seaweed_video_")) {
            File localFile = new File(path);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }

    /**
     * Same shape as releaseImage but without compression: the source file itself is uploaded.
     */
    private void releaseVideo() {
        disposable = Observable.fromIterable(releaseBean.material)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(@NonNull QuestionMaterialBean data) throws Exception {
                        if (data != null && !TextUtils.isEmpty(data.videos_content)) {
                            File file = new File(data.videos_content);
                            return file.exists();
                        }
                        return false;
                    }
                })
                .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(@NonNull QuestionMaterialBean data) throws Exception {
                        return Observable.just(new File(data.videos_content));
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(@NonNull File file) throws Exception {
                        UploadFileBean uploadFileBean = null;
                        try {
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("image_url", "");
                            // The file goes under videos_content and image_url is sent blank.
                            httpParams.put("videos_content", file);
                            Response response = OkGo.post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(httpParams)
                                    .execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                if (!TextUtils.isEmpty(json)) {
                                    HttpResult2<UploadFileBean> result = GsonUtils.toBean(json, UploadFileBean.class);
                                    if (result.code == 0 && result.data != null) {
                                        // There is no compressed copy here, so a confirmed upload
                                        // goes straight to deleteFile with the source path, which
                                        // spares files without the temporary-name markers.
                                        deleteFile(file.getPath());
                                        uploadFileBean = result.data;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return uploadFileBean != null ? Observable.just(uploadFileBean) : Observable.error(new Throwable("上传视频失败"));
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(@NonNull UploadFileBean uploadFileBean) throws Exception {
                        return uploadFileBean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull List<Integer> integers) throws Exception {
                        QuestionsReleaseSuccessBean questionsReleaseSuccessBean = null;
                        try {
                            // Same publish step as the image path; one uploaded video yields e.g.
                            // "material": [7].
                            map.put("material", integers);
                            Response response = OkGo.post(HttpUrlList.getBaseUrl(releaseUrl))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                if (!TextUtils.isEmpty(json)) {
                                    questionsReleaseSuccessBean = GsonUtils.fromJson(json, QuestionsReleaseSuccessBean.class);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return questionsReleaseSuccessBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull Throwable throwable) throws Exception {
                        return new QuestionsReleaseSuccessBean("服务器异常", -1);
                    }
                })
                .map(new Function<QuestionsReleaseSuccessBean, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null) {
                            if (data.error_code == 0) {
                                setState("发布成功", 0);
                            } else {
                                setState(TextUtils.isEmpty(data.msg) ? "发布失败" : data.msg, -1);
                            }
                        } else {
                            setState("发布失败", -1);
                        }
                        return data;
                    }
                })
                .delay(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null && data.error_code == 0 && onDataCallBack != null) {
                            onDataCallBack.callBack(data);
                        }
                        dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(getContext(), throwable.getMessage());
                    }
                });
    }

    /**
     * Text-only path: the just(releaseUrl) value only starts the chain, and apply reads the
     * releaseUrl field and the shared map, whose "material" is already an empty list.
     */
    private void releaseText() {
        disposable = Observable.just(releaseUrl)
                .flatMap(new Function<String, ObservableSource<QuestionsReleaseSuccessBean>>() {
                    @Override
                    public ObservableSource<QuestionsReleaseSuccessBean> apply(@NonNull String s) {
                        QuestionsReleaseSuccessBean questionsReleaseSuccessBean = null;
                        try {
                            // This request is built without .tag(TAG), so the cancelTag call in
                            // onDestroy does not cover it.
                            Response response = OkGo.post(HttpUrlList.getBaseUrl(releaseUrl))
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            ResponseBody body = response.body();
                            if (body != null) {
                                String json = body.string();
                                if (!TextUtils.isEmpty(json)) {
                                    questionsReleaseSuccessBean = GsonUtils.fromJson(json, QuestionsReleaseSuccessBean.class);
                                }
                            }
                        } catch (IOException e) {
                            // The IOException is passed on as an error, which onErrorReturn below
                            // turns into the generic failure bean.
                            return Observable.error(e.getCause());
                        }
                        return Observable.just(questionsReleaseSuccessBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull Throwable throwable) throws Exception {
                        return new QuestionsReleaseSuccessBean("服务器异常", -1);
                    }
                })
                .map(new Function<QuestionsReleaseSuccessBean, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(@NonNull QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null) {
                            if (data.error_code == 0) {
                                setState("发布成功", 0);
                            } else {
                                setState(TextUtils.isEmpty(data.msg) ? "发布失败" : data.msg, -1);
                            }
                        } else {
                            setState("发布失败", -1);
                        }
                        return data;
                    }
                })
                .delay(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null && data.error_code == 0 && onDataCallBack != null) {
                            onDataCallBack.callBack(data);
                        }
                        dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(getContext(), throwable.getMessage());
                    }
                });
    }

    // code: 0 success, 1 in progress, otherwise failure
    private void setState(String msg, int code) {
        if (code == 0) {
            EventBus.getDefault().post(new MessageEvent<>("release_success"));
            tvProgress.setText(msg);
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.mipmap.icon_success_white);
            progressBar.setVisibility(View.GONE);
        } else if (code == 1) {
            tvProgress.setText(msg);
            progressBar.setVisibility(View.VISIBLE);
            ivState.setVisibility(View.GONE);

        } else {
            tvProgress.setText(msg);
            ivState.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.mipmap.close_big_white);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Returns this so it can be chained after newInstance; the subscriber reads the field only at
     * the end, so setting it any time before the pipeline finishes is enough.
     */
    public UploadFileDialog setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; the window gets a transparent background, no dimming (dimAmount 0),
        // centre gravity and the CenterDialog_AnimationStyle animation.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            WindowManager windowManager = window.getWindowManager();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams attributes = window.getAttributes();
            //设置对话框的gravity
            attributes.gravity = Gravity.CENTER;
            //设置window的透明度
            attributes.dimAmount = 0f;
            attributes.windowAnimations = R.style.CenterDialog_AnimationStyle;
            //设置对话框的宽度
            attributes.width = defaultDisplay.getWidth() * 330 / 750;
            window.setAttributes(attributes);
        }
    }


    @Override
    public void onDestroy() {
        // Disposing stops whichever pipeline is running, including its pending delay, so the
        // callback and dismiss() don't run after destruction. cancelTag then aborts OkGo requests
        // tagged TAG, which are the media uploads and their publish posts.
        super.onDestroy();
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        OkGo.getInstance().cancelTag(TAG);
    }
}
