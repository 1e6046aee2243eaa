/*
 * Asks a given user to answer a question by posting the user id and question id to "invite/". The
 * server's data is passed to an optional listener, or a failure message is toasted. Both invite
 * and setOnDataCallBack return this, and the listener is read only when the reply arrives.
 */
package com.dravalix.seaweed.module.questions.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;

/**
 * 邀请好友为回答用户请求工具类
 */
public class InviteUsersUtils {

    private Context mContext;
    private String TAG = "InviteUsersUtils";
    private OnDataCallBack onDataCallBack;

    public static InviteUsersUtils newInstance(Context context) {
        return new InviteUsersUtils(context);
    }

    public InviteUsersUtils(Context context) {
        mContext = context;
    }

    public InviteUsersUtils invite(String userId, int questionId) {
        // A fresh map is built for each call, so separate invites never share a request body.
        ArrayMap<Object, Object> map = new ArrayMap<>();
        map.put("question_id", questionId);
        map.put("user_id", userId);
        Api.post("invite/", TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                // Success is reported only through the listener; without one, a successful invite
                // is silent.
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // An empty failure message produces no toast, so that failure goes unreported.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(mContext, msg);
                }
            }
        });
        return this;
    }

    public InviteUsersUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }
}
