/*
 * Posts an answer to a question, either as plain text or after uploading its attached image or
 * video files. release looks only at the first material item to choose a path: no materials sends
 * one JSON post to "answer/"; otherwise an RxJava chain runs on the io scheduler. That chain drops
 * missing local files, uploads each remaining file to "material/" and collects the returned ids.
 * It then posts the answer with those ids and reports the result on the main thread through a
 * toast and the optional onDataCallBack. All paths reuse one shared map for request bodies, and
 * disposable keeps only the latest chain, which onDestroy cancels.
 */
package com.dravalix.seaweed.module.questions.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.bean.UploadFileBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.bean.questions.QuestionsReleaseSuccessBean;
import com.dravalix.common.callback.JsonCallBackImpl;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult2;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.gson.GsonUtils;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import top.zibin.luban.Luban;

/**
 * 回答发布工具类
 */
public class AnswerReleaseUtils {

    /**
     * Holds only the most recent attachment chain; a second release before the first ends
     * overwrites it, so onDestroy can cancel just the newer one.
     */
    private Disposable disposable;
    private Context context;
    /**
     * Optional listener, read when a result arrives, and invoked only when the server's error_code
     * is 0.
     */
    private OnDataCallBack onDataCallBack;
    /**
     * Also used as the OkGo request tag for every request sent from this class.
     */
    private String TAG = "AnswerReleaseUtils";
    /**
     * Shared body builder for all three release paths; each use clears it first, and the capacity
     * of 3 matches the three keys written.
     */
    ArrayMap<Object, Object> map = new ArrayMap<>(3);

    public static AnswerReleaseUtils newInstance(Context context) {
        return new AnswerReleaseUtils(context);
    }

    public AnswerReleaseUtils(Context context) {
        this.context = context;
    }

    /**
     * Only the first item decides the path: for [video, image] the video path runs, and the image
     * item is then dropped by that path's filter because its videos_content is empty.
     */
    public void release(List<QuestionMaterialBean> material, String content, int question_id) {
        if (ListUtil.isEmpty(material)) {
            releaseCommon(content, question_id);
        } else {
            QuestionMaterialBean item = material.get(0);
            if (!TextUtils.isEmpty(item.videos_content)) {
                releaseWithVideo(material, content, question_id);
            } else {
                releaseWithImage(material, content, question_id);
            }
        }
    }

    /**
     * 不带附件回复消息
     *
     * @param content
     * @param question_id
     */
    private void releaseCommon(String content, int question_id) {
        // Cleared first so keys or material ids left from an earlier request never leak into this
        // body.
        map.clear();
        map.put("content", content);
        map.put("question_id", question_id);
        // An empty material list keeps the body the same shape as a reply that carries
        // attachments.
        map.put("material", new ArrayList<>());
        Api.post("answer/", TAG, GsonUtils.toJson(map), new JsonCallBackImpl<QuestionsReleaseSuccessBean>(context) {
            @Override
            protected void onSuccess(QuestionsReleaseSuccessBean data) {
                // Three outcomes: error_code 0 shows success and calls the listener, any other
                // code shows the server's msg, and a null bean shows a generic failure.
                if (data != null) {
                    if (data.error_code == 0) {
                        ToastUtils.showToast(context, "回复成功");
                        if (onDataCallBack != null) {
                            onDataCallBack.callBack(data);
                        }
                    } else {
                        ToastUtils.showToast(context, data.msg);
                    }
                } else {
                    ToastUtils.showToast(context, "回复失败");
                }
            }
        });
    }

    /**
     * 带图片
     */
    private void releaseWithImage(List<QuestionMaterialBean> material, String content, int question_id) {
        disposable = Observable.fromIterable(material)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(QuestionMaterialBean item) throws Exception {
                        // Null items, blank paths and paths with no file on disk are skipped
                        // silently rather than failing the chain.
                        if (item != null && !TextUtils.isEmpty(item.image_url)) {
                            File file = new File(item.image_url);
                            return file.exists();
                        }
                        return false;
                    }
                })
                .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(QuestionMaterialBean item) throws Exception {
                        // Compresses the image with Luban and uploads the compressed file instead
                        // of the original.
                        File file = Luban.with(context).get(item.image_url);
                        return Observable.just(file);
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                        // Stays null on an IOException, an empty body or a non-zero code, so every
                        // one of these collapses into the single error below.
                        UploadFileBean uploadFileBean = null;
                        try {
                            HttpParams params = new HttpParams();
                            // The image goes in image_url while videos_content is sent as an empty
                            // string; the video path swaps the two.
                            params.put("image_url", file);
                            params.put("videos_content", "");

                            // A blocking execute call is acceptable here because subscribeOn puts
                            // the whole chain on the io scheduler.
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(params)
                                    .execute();
                            if (response.body() != null) {
                                String value = response.body().string();
                                if (!TextUtils.isEmpty(value)) {
                                    // The upload reply is parsed as a wrapped result whose code
                                    // and data are checked, unlike the answer reply, which is
                                    // parsed as a plain bean.
                                    HttpResult2<UploadFileBean> result2 = GsonUtils.toBean(value, UploadFileBean.class);
                                    if (result2.code == 0 && result2.data != null) {
                                        uploadFileBean = result2.data;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (uploadFileBean != null) {
                            return Observable.just(uploadFileBean);
                        } else {
                            // One failed upload errors the whole chain: later uploads are
                            // cancelled, the answer is never posted, and the error consumer toasts
                            // this message.
                            return Observable.error(new Throwable("上传图片失败"));
                        }
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(UploadFileBean uploadFileBean) throws Exception {
                        // Only the server id of each uploaded file is kept; these ids become the
                        // answer's material list.
                        return uploadFileBean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(List<Integer> list) throws Exception {
                        // Each upload finishes before flatMap returns, so ids arrive in material
                        // order; if every item was filtered out, the list is empty and the answer
                        // is still posted with no material.
                        try {
                            map.clear();
                            map.put("content", content);
                            map.put("question_id", question_id);
                            map.put("material", list);
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("answer/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            if (response.body() != null) {
                                String value = response.body().string();
                                if (!TextUtils.isEmpty(value)) {
                                    QuestionsReleaseSuccessBean resultBean = GsonUtils.fromJson(value, QuestionsReleaseSuccessBean.class);
                                    if (resultBean != null) {
                                        return resultBean;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // RxJava 2 carries no null: a failed or empty reply ends the chain instead.
                        throw new Exception("回复失败");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    // observeOn delivers this on the Android main thread, so the toast and
                    // listener run there.
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null) {
                            if (data.error_code == 0) {
                                ToastUtils.showToast(context, "回复成功");
                                if (onDataCallBack != null) {
                                    onDataCallBack.callBack(data);
                                }
                            } else {
                                ToastUtils.showToast(context, data.msg);
                            }
                        } else {
                            ToastUtils.showToast(context, "回复失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the message of whichever error ended the chain, such as the upload
                        // failure or the reply failure thrown above.
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
    }

    /**
     * 带视频
     */
    private void releaseWithVideo(List<QuestionMaterialBean> material, String content, int question_id) {
        // Mirrors the image path, except that the video file is uploaded uncompressed and its
        // failure message names the video.
        disposable = Observable.fromIterable(material)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(QuestionMaterialBean item) throws Exception {
                        if (item != null && !TextUtils.isEmpty(item.videos_content)) {
                            File file = new File(item.videos_content);
                            return file.exists();
                        }
                        return false;
                    }
                })
                .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(QuestionMaterialBean item) throws Exception {
                        // The original file is uploaded as is; no compression step applies to
                        // video.
                        File file = new File(item.videos_content);
                        return Observable.just(file);
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                        UploadFileBean uploadFileBean = null;
                        try {
                            HttpParams params = new HttpParams();
                            // The fields are the reverse of the image upload: image_url is empty
                            // and the file goes in videos_content.
                            params.put("image_url", "");
                            params.put("videos_content", file);

                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(params)
                                    .execute();
                            if (response.body() != null) {
                                String value = response.body().string();
                                if (!TextUtils.isEmpty(value)) {
                                    HttpResult2<UploadFileBean> result2 = GsonUtils.toBean(value, UploadFileBean.class);
                                    if (result2.code == 0 && result2.data != null) {
                                        uploadFileBean = result2.data;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (uploadFileBean != null) {
                            return Observable.just(uploadFileBean);
                        } else {
                            // As with images, one failed video upload ends the chain before the
                            // answer is posted.
                            return Observable.error(new Throwable("上传视频失败"));
                        }
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(UploadFileBean uploadFileBean) throws Exception {
                        return uploadFileBean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                    @Override
                    public QuestionsReleaseSuccessBean apply(List<Integer> list) throws Exception {
                        try {
                            map.clear();
                            map.put("content", content);
                            map.put("question_id", question_id);
                            map.put("material", list);
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("answer/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            if (response.body() != null) {
                                String value = response.body().string();
                                if (!TextUtils.isEmpty(value)) {
                                    QuestionsReleaseSuccessBean resultBean = GsonUtils.fromJson(value, QuestionsReleaseSuccessBean.class);
                                    if (resultBean != null) {
                                        return resultBean;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // RxJava 2 carries no null: a failed or empty reply ends the chain instead.
                        throw new Exception("回复失败");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null) {
                            if (data.error_code == 0) {
                                ToastUtils.showToast(context, "回复成功");
                                if (onDataCallBack != null) {
                                    onDataCallBack.callBack(data);
                                }
                            } else {
                                ToastUtils.showToast(context, data.msg);
                            }
                        } else {
                            ToastUtils.showToast(context, "回复失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
    }

    /**
     * Returns this for chaining; because the listener is read only when a result arrives, it may
     * be set after release as long as that happens before the reply comes back.
     */
    public AnswerReleaseUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    /**
     * Cancels only the held attachment chain; a text-only reply sent through Api.post is not
     * tracked by disposable and is not cancelled here.
     */
    public void onDestroy() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
        // Clearing the shared map drops content and ids from the last request.
        map.clear();
    }
}
