/*
 * Sends journal actions to the server: liking a comment, a reply or a journal, collecting a
 * journal, and publishing a journal. The simple actions go through Api.post and pass the raw
 * server data to one optional callback. Publishing picks one of three routes from the material
 * paths. Without files it posts the log directly. With files it runs an RxJava chain on the io
 * scheduler: it uploads each file to material/, gathers the returned ids and then posts the log
 * with those ids. Every failure shows a toast. onDestroy cancels only the latest publishing chain.
 */
package com.dravalix.seaweed.module.journal.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.bean.UploadFileBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.HttpResult2;
import com.dravalix.common.network.OnServerCallBack;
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
 * 文件说明: 日记点赞、收藏、发布
 */
public class JournalUtils {

    private String TAG = "JournalUtils";
    private Context context;

    public JournalUtils(Context context) {
        this.context = context;
    }

    public static JournalUtils newInstance(Context context) {
        return new JournalUtils(context);
    }

    /**
     * Shared by the four like and collect calls and by the no-file publish; each call clears it
     * before filling it, so keys from an earlier request are not sent again.
     */
    ArrayMap<Object, Object> map = new ArrayMap<>(1);

    /**
     * Likes a comment by its lbc_id. On success the raw server data goes to the callback, if one
     * is set. On failure only a toast appears, so a caller waiting on the callback gets no signal.
     */
    public void commentPraise(int lbc_id) {
        map.clear();
        map.put("lbc_id", lbc_id);
        Api.post("log_comment/liked/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * Same flow as commentPraise, but it targets a reply through lbt_id and the log_comment_two
     * endpoint.
     */
    public void commentCommentPraise(int lbt_id) {
        map.clear();
        map.put("lbt_id", lbt_id);
        Api.post("log_comment_two/liked/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * Likes a whole journal by log_id, with the same callback and toast handling as the comment
     * likes.
     */
    public void journalPraise(int log_id) {
        map.clear();
        map.put("log_id", log_id);
        Api.post("log/liked/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * Collects a journal by log_id. The callback receives whatever data the server returns,
     * unchanged.
     */
    public void journalCollection(int log_id) {
        map.clear();
        map.put("log_id", log_id);
        Api.post("collection/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * 发布日记
     *
     * @param material
     * @param logText
     * @param logReleasePosition
     * @param logAuth
     * @param visibleUser
     */
    public void releaseJournal(List<String>
                                       material, String logText,
                               String logReleasePosition,
                               int logAuth, List<String> visibleUser) {
        // Only the first path is checked for ".mp4". A list like ["a.jpg", "b.mp4"] takes the
        // image route, and ["a.mp4", "b.jpg"] takes the video route.
        if (ListUtil.isEmpty(material)) {
            releaseJournalCommon(logText, logReleasePosition, logAuth, visibleUser);
        } else if (material.get(0).contains(".mp4")) {
            releaseJournalWithVideo(material, logText, logReleasePosition, logAuth, visibleUser);
        } else {
            releaseJournalWithImage(material, logText, logReleasePosition, logAuth, visibleUser);
        }
    }

    /**
     * 发布日记。不带文件
     *
     * @param logText
     * @param logReleasePosition
     * @param logAuth
     * @param visibleUser
     */
    private void releaseJournalCommon(String
                                              logText,
                                      String logReleasePosition,
                                      int logAuth, List<String> visibleUser) {
        map.clear();
        map.put("log_text", logText);
        map.put("log_release_position", logReleasePosition);
        map.put("log_auth", logAuth);
        map.put("visible_user", visibleUser);
        // An empty list is sent, so the log request always carries a material field, just as the
        // upload routes send their id list.
        map.put("material", new ArrayList());
        Api.post("log/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                // The callback gets 0 here instead of the server data, so every publishing route
                // reports success to the caller in the same way.
                ToastUtils.showToast(context, "发布成功");
                if (onDataCallBack != null)
                    onDataCallBack.callBack(0);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }

    /**
     * //发布日记。携带图片
     *
     * @param material
     * @param logText
     * @param logReleasePosition
     * @param logAuth
     * @param visibleUser
     */

    private void releaseJournalWithImage(List<String>
                                                 material, String logText,
                                         String logReleasePosition,
                                         int logAuth, List<String> visibleUser) {
        // Paths whose file does not exist are dropped without any notice. If every path is
        // dropped, toList yields an empty id list and the log is still posted with no material.
        disposable = Observable.fromIterable(material)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        File file = new File(s);
                        return file.exists();
                    }
                })
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        // Luban compresses the image synchronously before upload. Because of
                        // subscribeOn(Schedulers.io()) this runs off the main thread, and any
                        // exception it throws ends the chain in the error consumer.
                        File file = Luban.with(context).get(s);
                        return Observable.just(file);
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                        // Uploads one file with a blocking execute() call. A null result becomes
                        // an error that ends the whole chain, so the uploads not yet sent are
                        // abandoned and the log is never posted.
                        UploadFileBean data = null;
                        try {
                            HttpParams params = new HttpParams();
                            // An image upload fills image_url with the file and sends
                            // videos_content as an empty string; the video route swaps the two.
                            params.put("image_url", file);
                            params.put("videos_content", "");
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders()).params(params)
                                    .execute();
                            if (response.body() != null) {
                                String jString = response.body().string();
                                if (!TextUtils.isEmpty(jString)) {
                                    HttpResult2<UploadFileBean> httpResult2 = GsonUtils.toBean(jString, UploadFileBean.class);
                                    // The upload counts only when the material response has code 0
                                    // and non-null data. The log response below is judged by
                                    // error_code instead.
                                    if (httpResult2.code == 0 && httpResult2.data != null) {
                                        data = httpResult2.data;
                                    }
                                }

                            }
                        } catch (IOException e) {
                            // After an IOException, data stays null, so the check below turns the
                            // failure into the "上传图片失败" error.
                            e.printStackTrace();
                        }

                        if (data != null) {
                            return Observable.just(data);
                        } else {
                            return Observable.error(new Throwable("上传图片失败"));
                        }
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(UploadFileBean bean) throws Exception {
                        // Each inner source is an already-built Observable.just, so flatMap emits
                        // the ids in the same order as the surviving paths.
                        return bean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, Integer>() {
                    @Override
                    public Integer apply(List<Integer> materialIds) {
                        try {
                            // A new local map is used, which keeps this io-thread work from
                            // touching the shared map field. The body is sent as JSON through
                            // upJson.
                            ArrayMap<Object, Object> map = new ArrayMap<>();
                            map.put("log_text", logText);
                            map.put("log_release_position", logReleasePosition);
                            map.put("log_auth", logAuth);
                            map.put("visible_user", visibleUser);
                            map.put("material", materialIds);
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("log/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            if (response.body() != null) {
                                String jString = response.body().string();
                                if (!TextUtils.isEmpty(jString)) {
                                    HttpResult<Object> httpResult = GsonUtils.fromJsonResult(jString, Object.class);
                                    if (httpResult != null) {
                                        // The server's error_code becomes the chain result. The
                                        // subscriber treats 0 as success.
                                        return httpResult.error_code;
                                    }
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // -1 stands for no body, an empty body, an unparsed result or an
                        // IOException, and the subscriber shows it as the generic publish failure.
                        return -1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer data) throws Exception {
                        // Any nonzero code shows "发布失败", and the callback is not called, so
                        // callers only hear about success.
                        if (data == 0) {
                            ToastUtils.showToast(context, "发布成功");
                            if (onDataCallBack != null)
                                onDataCallBack.callBack(0);
                        } else {
                            ToastUtils.showToast(context, "发布失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the message of whatever ended the chain, for example "上传图片失败" from
                        // a failed upload.
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
    }

    /**
     * Holds only the most recently started publishing chain; onDestroy disposes of it.
     */
    private Disposable disposable;

    /**
     * //发布日记。携带视频
     *
     * @param material
     * @param logText
     * @param logReleasePosition
     * @param logAuth
     * @param visibleUser
     */
    private void releaseJournalWithVideo(List<String>
                                                 material, String logText,
                                         String logReleasePosition,
                                         int logAuth, List<String> visibleUser) {
        // Follows the image route step for step, except that files are uploaded without
        // compression and sent as videos_content.
        disposable = Observable.fromIterable(material)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        File file = new File(s);
                        return file.exists();
                    }
                })
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        // The path is wrapped unchanged; existence was already checked by the
                        // filter above.
                        return Observable.just(new File(s));
                    }
                })
                .flatMap(new Function<File, ObservableSource<UploadFileBean>>() {
                    @Override
                    public ObservableSource<UploadFileBean> apply(File file) throws Exception {
                        UploadFileBean data = null;
                        try {
                            HttpParams params = new HttpParams();
                            // Reverses the image upload's fields: image_url is empty and the file
                            // goes in videos_content.
                            params.put("image_url", "");
                            params.put("videos_content", file);

                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(params)
                                    .execute();
                            if (response.body() != null) {
                                String jString = response.body().string();
                                if (!TextUtils.isEmpty(jString)) {
                                    HttpResult2<UploadFileBean> httpResult2 = GsonUtils.toBean(jString, UploadFileBean.class);
                                    if (httpResult2.code == 0 && httpResult2.data != null) {
                                        data = httpResult2.data;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (data != null) {
                            return Observable.just(data);
                        } else {
                            // Like the image route, one failed upload ends the chain, and this
                            // message reaches the error toast.
                            return Observable.error(new Throwable("上传视频失败"));
                        }
                    }
                })
                .map(new Function<UploadFileBean, Integer>() {
                    @Override
                    public Integer apply(UploadFileBean bean) throws Exception {
                        return bean.id;
                    }
                })
                .toList()
                .map(new Function<List<Integer>, Integer>() {
                    @Override
                    public Integer apply(List<Integer> materialIds) {
                        try {
                            ArrayMap<Object, Object> map = new ArrayMap<>();
                            map.put("log_text", logText);
                            map.put("log_release_position", logReleasePosition);
                            map.put("log_auth", logAuth);
                            map.put("visible_user", visibleUser);
                            map.put("material", materialIds);
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("log/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .upJson(GsonUtils.toJson(map))
                                    .execute();
                            if (response.body() != null) {
                                String jString = response.body().string();
                                if (!TextUtils.isEmpty(jString)) {
                                    HttpResult<Object> httpResult = GsonUtils.fromJsonResult(jString, Object.class);
                                    if (httpResult != null) {
                                        return httpResult.error_code;
                                    }
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Same -1 meaning as in the image route: no usable response from the log
                        // post.
                        return -1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer data) throws Exception {
                        if (data == 0) {
                            ToastUtils.showToast(context, "发布成功");
                            if (onDataCallBack != null)
                                onDataCallBack.callBack(0);
                        } else {
                            ToastUtils.showToast(context, "发布失败");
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
     * One callback shared by every operation on this instance. A caller doing both likes and
     * publishing gets both kinds of result through it: raw data for likes, 0 for a publish.
     */
    private OnDataCallBack onDataCallBack;

    public JournalUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    /**
     * Cancels the publishing chain so its result handlers no longer fire after teardown. Requests
     * started through Api.post are not touched here.
     */
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

}
