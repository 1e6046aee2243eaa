package com.dravalix.common.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * T is the type the body is parsed into, read from the subclass's type argument.
 */
public abstract class HttpCallBack<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public abstract void onResolve(T bean);

    public abstract void onFailed(int error_code, String msg);
}
