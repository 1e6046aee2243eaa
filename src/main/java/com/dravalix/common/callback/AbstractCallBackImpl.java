/*
 * Lets subclasses implement only success, because fail here does nothing.
 */
package com.dravalix.common.callback;

public abstract class AbstractCallBackImpl<T> implements OnDataCallBack2<T>{

    @Override
    public void fail(int errorCode,String errorMsg) {

    }

}
