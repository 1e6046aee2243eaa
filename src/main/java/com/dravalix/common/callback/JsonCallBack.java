/*
 * Callback interface that receives either a raw JSON string or an error code and message.
 */
package com.dravalix.common.callback;

/**
 * 回调
 */

public interface JsonCallBack {

    void callBack(String json);

    void onFailed(int errorCode, String errorMsg);
}
