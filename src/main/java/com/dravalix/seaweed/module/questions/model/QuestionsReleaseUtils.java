/*
 * Publishes a question with its title, description and classify id, and picks one of three paths
 * from the material list. With no material it posts the JSON body at once through Api.post.
 * Otherwise the first item decides whether the items with an existing video file or those with an
 * existing image file are uploaded to material/; each upload returns an id, and the collected ids
 * are then posted with the question to question/. The upload paths run as an RxJava chain on the
 * io scheduler with blocking OkGo calls, and they report back on the main thread. Every path
 * reuses the map field for the request body, shows a toast and hands the parsed result to the
 * callback set through setOnDataCallBack, while onDestroy disposes the running chain and clears
 * the map.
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

import top.zibin.luban.Luban;

public class QuestionsReleaseUtils {
    /**
     * Tags every request this class sends, both the OkGo calls and the Api.post call.
     */
    private String TAG = "QuestionsReleaseUtils";
    /**
     * Reused JSON body for the question post. Each path clears it and refills the same four keys
     * just before use; the upload paths fill it on the io thread, and onDestroy empties it.
     */
    ArrayMap<Object, Object> map = new ArrayMap<>(4);
    private Context context;
    private OnDataCallBack onDataCallBack;
    /**
     * Set by both upload paths and holds only the latest chain. releaseCommon goes through
     * Api.post and leaves it untouched.
     */
    private Disposable disposable;

    public QuestionsReleaseUtils(Context context) {
        this.context = context;
    }

    public static QuestionsReleaseUtils newInstance(Context context) {
        return new QuestionsReleaseUtils(context);
    }

    //发布
    public void release(List<QuestionMaterialBean> material, final String questionTitle, final String describe, final int classifyId) {
        // When ListUtil reports the list empty, the post carries no material at all.
        if (ListUtil.isEmpty(material)) {
            //纯文本
            releaseCommon(questionTitle, describe, classifyId);
        } else {
            // Only the first item picks the path, and that path's filter then keeps only items
            // with an existing file of its own kind. So with a video first, items that carry only
            // an image are never uploaded.
            QuestionMaterialBean data = material.get(0);
            if (!TextUtils.isEmpty(data.videos_content)) {
                //含有视频
                releaseWithVideo(material, questionTitle, describe, classifyId);
            } else {
                //含有图片
                releaseWithImage(material, questionTitle, describe, classifyId);
            }
        }
    }

    /**
     * 直接发布
     */
    private void releaseCommon(final String questionTitle, final String describe, final int classifyId) {
        map.clear();
        map.put("question_title", questionTitle);
        map.put("describe", describe);
        map.put("classify_id", classifyId);
        // An empty list serializes as [], under the same key the upload paths fill with material
        // ids.
        map.put("material", new ArrayList<>());
        // Asynchronous: this returns at once and JsonCallBackImpl delivers onSuccess later. No
        // Disposable is kept for this request.
        Api.post("question/", TAG, GsonUtils.toJson(map), new JsonCallBackImpl<QuestionsReleaseSuccessBean>(context) {
            @Override
            protected void onSuccess(QuestionsReleaseSuccessBean data) {
                // A refused post still parses; its nonzero error_code is a failure, as on the
                // upload paths.
                if (data.error_code == 0) {
                    ToastUtils.showToast(context, "发布成功");
                    if (onDataCallBack != null) {
                        onDataCallBack.callBack(data);
                    }
                } else {
                    ToastUtils.showToast(context, "发布失败");
                }
            }
        });
    }

    /**
     * 含有图片发布
     */
    private void releaseWithImage(List<QuestionMaterialBean> material, final String questionTitle, final String describe, final int classifyId) {
        // For each item it keeps existing image files, compresses them, uploads them to material/
        // and takes the returned id, then posts the question with all the ids. The first failed
        // upload emits an error that ends the chain, so the question is not posted.
        disposable = Observable.fromIterable(material)
                .filter(new Predicate<QuestionMaterialBean>() {
                    @Override
                    public boolean test(QuestionMaterialBean data) throws Exception {
                        // Missing or deleted files are skipped silently instead of failing the
                        // release. If every item is skipped, toList yields an empty list and the
                        // question is still posted with no material.
                        if (data != null && !TextUtils.isEmpty(data.image_url)) {
                            File file = new File(data.image_url);
                            if (file.exists()) {//若文件存在则上传，不存在的过滤
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(QuestionMaterialBean data) throws Exception {
                        // Luban compresses synchronously on the io thread, and the file it returns
                        // is uploaded instead of the original path.
                        File file = Luban.with(context).get(data.image_url);
                        return Observable.just(file);
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                        // Stays null on IOException, an empty body, a nonzero code or missing
                        // data, and each of these becomes the upload failure error below.
                        UploadFileBean data = null;
                        try {
                            HttpParams httpParams = new HttpParams();
                            // Multipart form carrying both keys, with the unused video key sent as
                            // an empty string.
                            httpParams.put("image_url", file);//图片文件
                            httpParams.put("videos_content", "");
                            //同步请求
                            okhttp3.Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(httpParams)
                                    .execute();
                            // string() reads the body once. The text is parsed as HttpResult2,
                            // whose code must be 0 and whose data must be present.
                            if (response.body() != null) {
                                String json = response.body().string();
                                if (!TextUtils.isEmpty(json)) {
                                    HttpResult2<UploadFileBean> httpResult2 = GsonUtils.toBean(json, UploadFileBean.class);
                                    if (httpResult2.code == 0) {
                                        if (httpResult2.data != null) {
                                            data = httpResult2.data;
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (data != null) {
                            return Observable.just(data);
                        } else {
                            // An error from flatMap ends the whole Observable: the remaining items
                            // are not uploaded, toList emits nothing and the error consumer shows
                            // this message.
                            return Observable.error(new Throwable("上传图片失败"));
                        }
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(UploadFileBean fileBean) throws Exception {
                        // Each inner Observable here is built synchronously, so the ids reach
                        // toList in the order of the filtered material.
                        return fileBean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                    // Runs once, only after every upload has succeeded, with the full list of ids.
                    @Override
                    public QuestionsReleaseSuccessBean apply(List<Integer> integers) throws Exception {
                        // Stays null when the post throws an IOException, the body is empty or
                        // error_code is nonzero; RxJava 2 carries no null, so that ends the chain
                        // with the failure text instead.
                        QuestionsReleaseSuccessBean data = null;
                        try {
                            map.clear();
                            map.put("question_title", questionTitle);
                            map.put("describe", describe);
                            map.put("classify_id", classifyId);
                            // The id list is serialized as a JSON array; for example, ids 12 and
                            // 15 give "material":[12,15].
                            map.put("material", integers);
                            okhttp3.Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("question/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            if (response.body() != null) {
                                String json = response.body().string();
                                if (!TextUtils.isEmpty(json)) {
                                    // Unlike the upload response, this is read straight into
                                    // QuestionsReleaseSuccessBean and checks error_code rather
                                    // than a wrapper's code.
                                    QuestionsReleaseSuccessBean httpResult = GsonUtils.fromJson(json, QuestionsReleaseSuccessBean.class);
                                    if (httpResult != null) {
                                        if (httpResult.error_code == 0) {
                                            data = httpResult;
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            throw new Exception("发布失败");
                        }
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                    // Because of observeOn, the toast and the callback run on the main thread,
                    // while all the blocking calls above ran on the io scheduler set by
                    // subscribeOn.
                    @Override
                    public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                        if (data != null) {
                            ToastUtils.showToast(context, "发布成功");
                            // The callback is read at delivery time. It may therefore be set after
                            // release is called, as long as that happens before the result
                            // arrives.
                            if (onDataCallBack != null) {
                                onDataCallBack.callBack(data);
                            }
                        } else {
                            ToastUtils.showToast(context, "发布失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the Throwable message. For an upload or post failure that is the
                        // text given when the error was created.
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
    }

    /**
     * 含有视频发布
     */
    private void releaseWithVideo(List<QuestionMaterialBean> material, final String questionTitle, final String describe, final int classifyId) {
        // Same pipeline as the image path, but the files are uploaded without compression under
        // the videos_content key, and a failed upload reports the video failure text.
        disposable =
                Observable.fromIterable(material)
                        .filter(new Predicate<QuestionMaterialBean>() {
                            @Override
                            public boolean test(QuestionMaterialBean data) throws Exception {
                                // Only items whose videos_content names an existing file go on.
                                // The others, including items that carry only an image, are
                                // dropped without error.
                                if (data != null && !TextUtils.isEmpty(data.videos_content)) {
                                    File file = new File(data.videos_content);
                                    if (file.exists()) {//若文件存在则上传，不存在的过滤
                                        return true;
                                    }
                                }
                                return false;
                            }
                        })
                        .flatMap(new Function<QuestionMaterialBean, ObservableSource<File>>() {
                            @Override
                            public ObservableSource<File> apply(QuestionMaterialBean data) throws Exception {
                                // No compression step: the file at the original path is uploaded
                                // as it is.
                                return Observable.just(new File(data.videos_content));
                            }
                        })
                        .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                            @Override
                            public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                                UploadFileBean data = null;
                                try {
                                    HttpParams httpParams = new HttpParams();
                                    // Mirror of the image form: the image key is sent empty and
                                    // the video file goes under videos_content.
                                    httpParams.put("image_url", "");
                                    httpParams.put("videos_content", file);//视频文件
                                    //同步请求
                                    okhttp3.Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                            .tag(TAG)
                                            .headers(Api.getHeaders())
                                            .params(httpParams)
                                            .execute();
                                    if (response.body() != null) {
                                        String json = response.body().string();
                                        if (!TextUtils.isEmpty(json)) {
                                            HttpResult2<UploadFileBean> httpResult2 = GsonUtils.toBean(json, UploadFileBean.class);
                                            if (httpResult2.code == 0) {
                                                if (httpResult2.data != null) {
                                                    data = httpResult2.data;
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    return Observable.just(data);
                                } else {
                                    // Ends the chain as in the image path, so no question is
                                    // posted after any failed video upload.
                                    return Observable.error(new Throwable("上传视频失败"));
                                }
                            }
                        })
                        .map(new Function<UploadFileBean, Integer>() {
                            @Override
                            public Integer apply(UploadFileBean fileBean) throws Exception {
                                return fileBean.id;
                            }
                        })
                        .toList()
                        .map(new Function<List<Integer>, QuestionsReleaseSuccessBean>() {
                            @Override
                            public QuestionsReleaseSuccessBean apply(List<Integer> integers) throws Exception {
                                // Stays null on IOException, empty body or nonzero error_code,
                                // which ends the chain with the failure text, matching the image
                                // path.
                                QuestionsReleaseSuccessBean data = null;
                                try {
                                    map.clear();
                                    map.put("question_title", questionTitle);
                                    map.put("describe", describe);
                                    map.put("classify_id", classifyId);
                                    // Carries the video material ids in the same field the image
                                    // path uses for image ids.
                                    map.put("material", integers);
                                    okhttp3.Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("question/"))
                                            .tag(TAG)
                                            .headers(Api.getHeaders())
                                            .upJson(GsonUtils.toJson(map))
                                            .execute();
                                    if (response.body() != null) {
                                        String json = response.body().string();
                                        if (!TextUtils.isEmpty(json)) {
                                            QuestionsReleaseSuccessBean httpResult = GsonUtils.fromJson(json, QuestionsReleaseSuccessBean.class);
                                            if (httpResult != null) {
                                                if (httpResult.error_code == 0) {
                                                    data = httpResult;
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (data == null) {
                                    throw new Exception("发布失败");
                                }
                                return data;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<QuestionsReleaseSuccessBean>() {
                            // Delivered on the main thread, with the same success handling as the
                            // image path.
                            @Override
                            public void accept(QuestionsReleaseSuccessBean data) throws Exception {
                                if (data != null) {
                                    ToastUtils.showToast(context, "发布成功");
                                    if (onDataCallBack != null) {
                                        onDataCallBack.callBack(data);
                                    }
                                } else {
                                    ToastUtils.showToast(context, "发布失败");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Shows the upload or post failure text, or the message of any
                                // other exception thrown inside the chain.
                                ToastUtils.showToast(context, throwable.getMessage());
                            }
                        });
    }


    /**
     * Fluent setter that returns this, so it can be chained after newInstance. The callback
     * receives the parsed QuestionsReleaseSuccessBean on every successful path.
     */
    public QuestionsReleaseUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    /**
     * Call this when the owner goes away. It disposes the latest upload chain so that neither of
     * its consumers runs afterwards, then clears the shared body map.
     */
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            // Nulled so that a second call skips the dispose step.
            disposable = null;
        }
        map.clear();
    }
}
