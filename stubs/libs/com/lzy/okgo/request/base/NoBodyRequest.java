/* Stand-in for OkGo's NoBodyRequest (com.lzy.okgo.request.base), not served: parameters go in the query. */
package com.lzy.okgo.request.base;

import java.util.Map;

import okhttp3.HttpUrl;

public abstract class NoBodyRequest<T, R extends NoBodyRequest<T, R>> extends Request<T, R> {

    public NoBodyRequest(String url) {
        super(url);
    }

    protected HttpUrl urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build();
    }
}
