/*
 * Parses the raw JSON passed to callBack into the subclass's generic type T using Gson. A non-null
 * result goes to onSuccess; any failure goes to onFailed with a code. By default, onFailed shows
 * the message as a toast.
 */
package com.dravalix.common.callback;

import android.content.Context;
import android.text.TextUtils;

import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.gson.GsonUtils;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;

/**
 * 实现回调 再添加泛型
 */

public abstract class JsonCallBackImpl<T> implements JsonCallBack {

    private Context context;
    Class<T> type;

    public JsonCallBackImpl(Context context) {
        this.context = context;
        type = (Class<T>) this.getClass();

    }


    @Override
    public void callBack(String json) {
        if (TextUtils.isEmpty(json)) {
            onFailed(600, "数据为空");
        } else {
            try {
                // Reads T from the direct superclass's type argument, so this class must be
                // subclassed with a concrete type, e.g. new
                // JsonCallBackImpl<AnswerListBean>(ctx){...}. Otherwise the ParameterizedType cast
                // throws.
                T t = GsonUtils.GSON.fromJson(json, ((ParameterizedType) (this.getClass().getGenericSuperclass())).getActualTypeArguments()[0]);
                if (t != null) {
                    onSuccess(t);
                } else {
                    // Gson returns null for input such as "null", which is reported as code 601.
                    onFailed(601, "数据为空");
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // Only JsonSyntaxException is caught, mapped to 602; empty input gives 600
                // earlier.
                onFailed(602, "数据解析异常");
            }
        }
    }

    protected abstract void onSuccess(T bean);

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        ToastUtils.showToast(context, errorMsg);
    }

}
