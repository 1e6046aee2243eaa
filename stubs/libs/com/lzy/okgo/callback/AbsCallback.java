/* Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback), not served. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * convertResponse runs on OkHttp's thread; onSuccess and onError run on the main thread.
 * A 2xx answer that converts goes to onSuccess; a non-2xx status, a transport failure or a
 * conversion failure goes to onError.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
