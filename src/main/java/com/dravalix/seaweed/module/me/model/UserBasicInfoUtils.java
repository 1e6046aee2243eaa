/*
 * Reads and updates the current user's profile on the server, keyed by GlobalData.UUID, and
 * uploads a new avatar. A fetched profile is stored in GlobalData and then passed to the optional
 * UserBean callback. Plain field updates report success through a toast and the optional data
 * callback. The avatar path compresses the image and runs a blocking multipart PUT on an io
 * thread, then shows the result on the main thread. The avatar subscription is held in a field so
 * onDestroy can cancel it.
 */
package com.dravalix.seaweed.module.me.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.bean.UserBean;
import com.dravalix.common.callback.AbstractCallBackImpl;
import com.dravalix.common.callback.AbstractPresenter;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.gson.GsonUtils;
import com.lzy.okgo.OkGo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import top.zibin.luban.Luban;

public class UserBasicInfoUtils extends AbstractPresenter {
    private String TAG = "UserBasicInfoUtils";
    private Disposable disposable;
    /**
     * Both callbacks are set through the chained setters and may stay null, so each use checks
     * first.
     */
    private AbstractCallBackImpl<UserBean> userBeanAbstractCallBack;
    private OnDataCallBack onDataCallBack;
    /**
     * Request body reused by updateBasicInfo; capacity 1 because it holds one key at a time.
     */
    private ArrayMap<String, Object> map = new ArrayMap<>(1);

    public UserBasicInfoUtils(Context context) {
        super(context);
    }

    public static UserBasicInfoUtils newInstance(Context context) {
        return new UserBasicInfoUtils(context);
    }

    // 获取用户基本信息
    public void getBasicInfo() {
        // Null data and failures are dropped without notice, so the callback only fires when a
        // profile arrived and GlobalData already holds it.
        Api.get("users/" + GlobalData.UUID, TAG, null, new OnServerCallBack<HttpResult<UserBean>, UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                if (data != null) {
                    GlobalData.setUserBean(data);
                    if (userBeanAbstractCallBack != null) {
                        userBeanAbstractCallBack.success(data);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    // 修改用户基本信息
    public void updateBasicInfo(String key, Object value) {
        // Clearing first makes each PUT send only this one field, e.g. after an update of key a, a
        // call for key b sends just the b pair.
        map.clear();
        map.put(key, value);
        Api.put("users/" + GlobalData.UUID + "/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(context, "修改成功");
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(context, msg);
            }
        });
    }

    // 上传头像
    public void uploadAvatar(final String path) {
        // Compression and upload both run on Schedulers.io() because of subscribeOn, so OkGo's
        // execute blocks that thread rather than the UI.
        disposable = Observable.just(path).map(new Function<String, File>() {
            @Override
            public File apply(String s) throws Exception {
                return Luban.with(context).get(s);
            }
        }).map(new Function<File, HttpResult<Object>>() {
            @Override
            public HttpResult<Object> apply(File file) {
                HttpResult<Object> objectHttpResult = null;
                try {
                    Response response = OkGo.<String>put(HttpUrlList.getBaseUrl("users/" + GlobalData.UUID + "/"))
                            .headers(Api.getHeaders())
                            .params("avatar", file)
                            .execute();
                    String responseStr = response.body().string();
                    if (!TextUtils.isEmpty(responseStr)) {
                        objectHttpResult = GsonUtils.fromJsonResult(responseStr, Object.class);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Deletes the file Luban returned whether or not the upload worked; an IOException
                // only leaves the result null.
                file.delete();
                return objectHttpResult;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResult<Object>>() {
                               @Override
                               public void accept(HttpResult<Object> objectHttpResult) throws Exception {
                                   if (objectHttpResult != null) {
                                       // error_code 0 marks success; any other code shows the
                                       // server's msg instead.
                                       if (objectHttpResult.error_code == 0) {
                                           ToastUtils.showToast(context, "修改成功");
                                       } else {
                                           ToastUtils.showToast(context, objectHttpResult.msg);
                                       }

                                   } else {
                                       ToastUtils.showToast(context, "修改失败");
                                   }
                                   // Only paths containing seaweed_image_ are removed afterwards;
                                   // any other source path stays on disk.
                                   if (path.contains("seaweed_image_")) {
                                       File file = new File(path);
                                       if (file.exists())
                                           file.delete();
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               // Compression or upload failed, or no result came back (RxJava 2
                               // takes no null from map)
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   ToastUtils.showToast(context, "修改失败");
                                   if (path.contains("seaweed_image_")) {
                                       // The error path removes the same kind of temporary file as
                                       // the success path, so it is not left behind when
                                       // compression or upload fails.
                                       new File(path).delete();
                                   }
                               }
                           }
                );
    }


    /**
     * Both setters return this so a caller can chain them after newInstance.
     */
    public UserBasicInfoUtils setUserBeanAbstractCallBack(AbstractCallBackImpl<UserBean> userBeanAbstractCallBack) {
        this.userBeanAbstractCallBack = userBeanAbstractCallBack;
        return this;
    }

    public UserBasicInfoUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending avatar upload so its consumers do not run after destruction.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
