/*
 * Callback that receives one untyped result object.
 */
package com.dravalix.common.callback;

public interface OnDataCallBack {

    void callBack(Object t);
}
