/*
 * Callback used by Api that turns a parsed response into onSuccess or onFailure. onResolve unwraps
 * an HttpResult envelope, and any other parsed object is passed on as the payload directly.
 * onFailed shows a toast for some codes, posts a logout event for 1001, and then calls onFailure
 * in every case.
 */
package com.dravalix.common.network;

import android.widget.Toast;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.MyApp;

import org.greenrobot.eventbus.EventBus;

public abstract class OnServerCallBack<T, V> extends HttpCallBack<T> {
    private int error_code = -1;

    public abstract void onSuccess(V data);

    public abstract void onFailure(int error_code, String msg);

    public void onResolve(T bean) {
        //将bean泛化为HttpResult
        if (bean instanceof HttpResult) {
            HttpResult<V> response = (HttpResult<V>) bean;
            V result = response.data;
            //code 与 error_code 均为0表示成功
            if (response.error_code == 0 && response.code == 0) {
                onSuccess(result);
            } else {
                // error_code takes precedence when it is non-zero; for example, error_code 0 with
                // code 405 reports 405 and shows the request-error toast.
                onFailed(response.error_code != 0 ? response.error_code : response.code, response.msg);
            }
        } else {
            // Any other type is cast to V without a check, so T and V must match.
            onSuccess((V) bean);
        }

    }

    @Override
    public void onFailed(int error_code, String msg) {
        //弹出错误消息
        if (error_code == 500) {
            Toast.makeText(MyApp.context, "服务器异常,稍后再试", Toast.LENGTH_SHORT).show();
        }else if (error_code == 405) {
            Toast.makeText(MyApp.context, "请求异常,稍后再试", Toast.LENGTH_SHORT).show();
        } else if (error_code == 1001) {
            EventBus.getDefault().post(new MessageEvent(Constant.KEY_LOGIN_OUT));
        } else if(error_code == -103) {
            Toast.makeText(MyApp.context, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布", Toast.LENGTH_SHORT).show();
        }

        onFailure(error_code, msg);
    }

}
