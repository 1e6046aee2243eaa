/*
 * Requests a verification code by posting the mobile number and an obtain_type to verify_code/.
 * Success goes to an optional callback and failure to a toast. Callers set the callback first,
 * then call sendSMS, chaining both on the returned instance.
 */
package com.dravalix.seaweed.module.loginregister.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;

public class SendSMSUtils {

    private Context context;

    public static SendSMSUtils newInstance(Context context) {
        return new SendSMSUtils(context);
    }

    public SendSMSUtils(Context context) {
        this.context = context;
    }

    public SendSMSUtils sendSMS(String mobile, String type) {
        ArrayMap<Object, Object> map = new ArrayMap<>();
        map.put("mobile", mobile);
        // The type tells the server which flow the code is for, such as register or
        // reset_password.
        map.put("obtain_type", type);
        Api.post("verify_code/", TAG, map,new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object o) {
                // With no callback set, success passes silently.
                if (onDataCallBack != null)
                    onDataCallBack.callBack(o);
            }
            @Override
            public void onFailure(int code, String msg) {
                // A failure with an empty message shows no toast.
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showToast(context, msg);
            }
        });
        return this;
    }


    private OnDataCallBack onDataCallBack;

    public SendSMSUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    private String TAG = "SendSMSUtils";
}
