/* Stand-in for OkGo's DeleteRequest (com.lzy.okgo.request), not served. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.NoBodyRequest;

public class DeleteRequest<T> extends NoBodyRequest<T, DeleteRequest<T>> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        // OkGo's DeleteRequest sends a body; this stub puts parameters in the query instead.
        return new okhttp3.Request.Builder().url(urlWithParams()).delete();
    }
}
