/*
 * Typed callback with a success path for the bean and a failure path with code and message.
 */
package com.dravalix.common.callback;

public interface OnDataCallBack2<T> {

    void success(T bean);

    void fail(int errorCode, String errorMsg);
}
