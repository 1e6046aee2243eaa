/*
 * Uploads one local picture or video to the server's material/ endpoint on an RxJava io thread and
 * hands the parsed UploadFileBean back on the main thread. uploadFile picks the path: pictures are
 * first compressed with Luban and then posted, while videos are posted as they are. Both paths
 * send the file in one form field and an empty string in the other. A success goes to the
 * OnDataCallBack set through setOnDataCallBack, and a failure shows its message as a toast. Both
 * paths add their subscription to one CompositeDisposable, which onDestroy disposes.
 */
package com.dravalix.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dravalix.common.bean.UploadFileBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult2;
import com.dravalix.common.utils.gson.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import top.zibin.luban.Luban;

/**
 * @Decription: 上传资料的公用方法封装了，上传成功会将数据回调到调用处。
 */
public class UploadFileUtils {
    private Context context;
    /**
     * Collects the upload subscriptions so that onDestroy can cancel any that are still running.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Checked for null when a result arrives; while it is null, successful results are dropped
     * silently.
     */
    private OnDataCallBack onDataCallBack;

    /**
     * Used as the OkGo request tag for both kinds of upload.
     */
    private String TAG = "UploadFileUtils";

    public UploadFileUtils(Context context) {
        this.context = context;
        this.compositeDisposable = new CompositeDisposable();
    }

    public static UploadFileUtils newInstance(Context context) {
        return new UploadFileUtils(context);
    }

    /**
     * @params imageUrl 文件路径
     * @params true：图片；false：视频
     */
    public UploadFileUtils uploadFile(String imageUrl, boolean isPic) {

        HttpParams httpParams = new HttpParams();

        File file = new File(imageUrl);
        // 目前的接口是只允许传图片 或者 视频
        if (!isPic) {
            // For a video the image field is sent empty and the file goes under videos_content.
            // Picture params are built later inside upLoadImage from the compressed file instead.
            httpParams.put("image_url", "");
            httpParams.put("videos_content", file);
        }

        if (isPic) {
            //压缩图片
            upLoadImage(imageUrl);
        } else {
            upLoadVideo(httpParams);
        }
        // Returns as soon as the work is scheduled, before the upload finishes. The callback field
        // is read only on delivery, so setOnDataCallBack can still be chained afterwards.
        return this;
    }

    /**
     * 视频只进行上传操作
     */
    private void upLoadVideo(HttpParams httpParams) {
        // The request runs synchronously through execute() inside create, and
        // subscribeOn(Schedulers.io()) moves that blocking call off the main thread.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<UploadFileBean>() {
            @Override
            public void subscribe(ObservableEmitter<UploadFileBean> emitter) {
                UploadFileBean uploadFileBean = null;
                try {
                    Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                            .tag(TAG)
                            .headers(Api.getHeaders())
                            .params(httpParams)
                            .execute();
                    if (response.body() != null) {
                        String json = response.body().string();
                        if (!TextUtils.isEmpty(json)) {
                            HttpResult2<UploadFileBean> result = GsonUtils.toBean(json, UploadFileBean.class);
                            if (result.code == 0 && result.data != null) {
                                uploadFileBean = result.data;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing body, empty text, a nonzero code, null data or an IOException all
                // leave uploadFileBean null. That is turned into the video upload error shown by
                // the toast consumer.
                if (uploadFileBean == null) {
                    emitter.onError(new Throwable("上传视频失败"));
                } else {
                    emitter.onNext(uploadFileBean);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadFileBean>() {
                    @Override
                    public void accept(UploadFileBean uploadFileBean) throws Exception {
                        if (uploadFileBean != null && onDataCallBack != null) {
                            onDataCallBack.callBack(uploadFileBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The Throwable message is shown to the user as is, so the texts passed to
                        // onError in this class are user-facing.
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 根据文件路径压缩图片
     */
    private Observable<File> compressImage(String imagePath) {
        // Emits the compressed file, or an error if Luban threw IOException or returned null. It
        // runs on whichever thread subscribes, which in upLoadImage is the io scheduler.
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                File file = null;
                try {
                    file = Luban.with(context).get(imagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    emitter.onNext(file);
                } else {
                    emitter.onError(new Throwable("文件压缩异常"));
                }
            }
        });
    }

    /**
     * 上传图片
     *
     * @param imagePath 图片路径
     */
    private void upLoadImage(final String imagePath) {
        // subscribeOn applies to the whole chain, so both compression and the blocking execute()
        // inside map run on the io thread.
        Disposable disposable = compressImage(imagePath)
                .map(new Function<File, UploadFileBean>() {
                    @Override
                    public UploadFileBean apply(File file) {
                        UploadFileBean uploadFileBean = null;
                        try {
                            HttpParams httpParams = new HttpParams();
                            // The compressed file is what gets uploaded, not the file at the
                            // original path.
                            httpParams.put("image_url", file);
                            httpParams.put("videos_content", "");
                            Response response = OkGo.<String>post(HttpUrlList.getBaseUrl("material/"))
                                    .tag(TAG)
                                    .headers(Api.getHeaders())
                                    .params(httpParams)
                                    .execute();
                            if (response.body() != null) {
                                String json = response.body().string();
                                if (!TextUtils.isEmpty(json)) {
                                    HttpResult2<UploadFileBean> result = GsonUtils.toBean(json, UploadFileBean.class);
                                    if (result.code == 0 && result.data != null) {
                                        uploadFileBean = result.data;
                                    }
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // RxJava 2 rejects a null returned from map with a NullPointerException. A
                        // failed picture upload therefore reaches the error consumer, not the
                        // success one.
                        return uploadFileBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadFileBean>() {
                    @Override
                    public void accept(UploadFileBean uploadFileBean) throws Exception {
                        if (uploadFileBean != null && onDataCallBack != null) {
                            onDataCallBack.callBack(uploadFileBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(context, throwable.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Returns this so the call can be chained after newInstance or uploadFile.
     */
    public UploadFileUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    /**
     * Disposing stops pending uploads from delivering a callback or toast after the owner is gone.
     * When nothing was ever added, the composite is left untouched.
     */
    public void onDestroy() {
        if (compositeDisposable.size() > 0) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

}
