/* Stand-in for OkGo's Request (com.lzy.okgo.request.base), not served: builds and runs an okhttp3 call. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    /** null adds nothing, as in OkGo. */
    public R params(HttpParams params) {
        if (params != null) {
            this.params.put(params);
        }
        return (R) this;
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    /** The method, address and body of the call; headers and tag are added by build(). */
    protected abstract okhttp3.Request.Builder generateRequest();

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /** Blocking: the raw answer whatever its status; the caller reads and closes the body. */
    public okhttp3.Response execute() throws IOException {
        return OkGo.getInstance().getOkHttpClient().newCall(build()).execute();
    }

    /** Asynchronous: converts on OkHttp's thread, then calls back on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, false, new Response<T>(null, -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        deliver(call, callback, false, new Response<T>(null, raw.code(), raw.message()));
                        return;
                    }
                    T body;
                    try {
                        body = callback.convertResponse(raw);
                    } catch (Throwable t) {
                        deliver(call, callback, false, new Response<T>(null, raw.code(), t.getMessage()));
                        return;
                    }
                    deliver(call, callback, true, new Response<>(body, raw.code(), raw.message()));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(final Call call, final AbsCallback<T> callback,
                                    final boolean success, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A call cancelled by cancelTag reports nothing, even if its answer had arrived.
                if (call.isCanceled()) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
