/* Stand-in for OkGo's Response (com.lzy.okgo.model), not served: what a callback receives. */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final int code;
    private final String message;

    /** code is the HTTP status, or -1 when no answer came; message the HTTP reason or the failure's message. */
    public Response(T body, int code, String message) {
        this.body = body;
        this.code = code;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
