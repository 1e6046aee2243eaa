/*
 * Sends a follow or unfollow request for one user id through Api.post and reports the outcome. On
 * success it hands the server data to an optional callback set through the chained setter. It then
 * broadcasts a follow_state event on the EventBus carrying the requested state. On failure it only
 * shows the server message as a toast and never calls the callback.
 */
package com.dravalix.seaweed.module.journal.model;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注/取消关注
 *
 */
public class FollowUtils {
    private String TAG = "FollowUtils";
    private Context context;

    public FollowUtils(Context context) {
        this.context = context;
    }

    public static FollowUtils newInstance(Context context) {
        return new FollowUtils(context);
    }

    /**
     * Reused by every call and cleared first, so a follow_user key never lingers into an unfollow
     * request that uses user_id.
     */
    ArrayMap<Object, Object> map = new ArrayMap<>(1);

    public void follow(String follow_user, boolean isFollow) {
        map.clear();
        String url;
        // The two endpoints name the id field differently, so the key put into the map must match
        // the chosen url.
        if (isFollow) {
            url = "follow/";
            map.put("follow_user", follow_user);
        } else {
            url = "follow/cancel/";
            map.put("user_id", follow_user);
        }
        Api.post(url, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(data);
                }
                // The follow_state event is posted whether or not a data callback has been set.
                EventBus.getDefault().post(new MessageEvent<Boolean>("follow_state", isFollow));
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(context, message);
            }
        });
    }


    private OnDataCallBack onDataCallBack;

    public FollowUtils setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }
}
