/*
 * Static helpers that send GET, POST, PUT and DELETE requests through OkGo, each tagged with the
 * caller's tag and carrying the headers from getHeaders. Every method first checks connectivity
 * with the context saved by getApi and reports -103 to the callback instead of sending when
 * offline, so getApi has to run before any request. OnServerCallBack variants pass the body to
 * handlerResult, which parses it into the callback's type, while JsonCallBack variants hand back
 * the raw body string. Transport errors reach the callback through onFailed with the HTTP code and
 * message.
 */
package com.dravalix.common.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dravalix.common.callback.JsonCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.utils.SystemUtils;
import com.dravalix.common.utils.gson.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

public class Api {
    private static volatile Api api;
    /**
     * Static so the static request methods can reach it; it is set only by the constructor, so it
     * stays null until getApi is first called.
     */
    private static Context mContext;

    private Api(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking: only the first context passed is kept, and later calls return the
     * same instance whatever context they pass.
     */
    public static Api getApi(Context context) {
        if (api == null)
            synchronized (Api.class) {
                if (api == null)
                    api = new Api(context);
            }
        return api;
    }


    /**
     * Serialises the map to a JSON body with GsonUtils; a null map sends the POST with no body.
     * The map keys are typed Object here, unlike the String keys in put.
     */
    public static void post(String url, String tag, ArrayMap<Object, Object> map,
                            OnServerCallBack callBack) {

        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        PostRequest<String> post = OkGo.post(HttpUrlList.getBaseUrl(url));
        if (map != null) {
            post.upJson(GsonUtils.toJson(map));
        }
        post.tag(tag)
                .headers(getHeaders())
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        // The base callback's own error handling runs first, then the caller
                        // receives the HTTP code and message.
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        handlerResult(body, callBack);
                    }

                });
    }

    /**
     * Same flow as the map POST but using PUT; the body is built from the map the same way and
     * parsed by handlerResult.
     */
    public static void put(String url, String tag, ArrayMap<String, Object> map,
                           OnServerCallBack callBack) {

        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        PutRequest<String> put = OkGo.put(HttpUrlList.getBaseUrl(url));
        if (map != null) {
            put.upJson(GsonUtils.toJson(map));
        }
        put.tag(tag)
                .headers(getHeaders())
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        handlerResult(body, callBack);
                    }

                });
    }


    /**
     * Posts a ready-made JSON string, and a null or empty string sends no body. The success body
     * goes to the JsonCallBack unparsed, so the caller does its own parsing and the -104
     * empty-body check does not apply.
     */
    public static void post(String url, String tag, String json,
                            JsonCallBack callBack) {

        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        PostRequest<String> post = OkGo.post(HttpUrlList.getBaseUrl(url));
        if (!TextUtils.isEmpty(json)) {
            post.upJson(json);
        }
        post.tag(tag)
                .headers(getHeaders())
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());

                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        callBack.callBack(response.body());
                    }

                });
    }

    /**
     * The query comes from httpParams only when it is not null, and the raw body is handed to
     * callBack without parsing.
     */
    public static void get(String url, String tag, HttpParams httpParams,
                           JsonCallBack callBack) {

        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        GetRequest<String> get = OkGo.<String>get(HttpUrlList.getBaseUrl(url)).tag(tag)
                .headers(getHeaders());
        if (httpParams != null) {
            get.params(httpParams);
        }
        get
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        callBack.callBack(response.body());
                    }

                });
    }

    /**
     * Unlike the other requests, url is used as given without HttpUrlList.getBaseUrl, so it must
     * already be a complete address.
     */
    public static void getPageList(String url, String tag, OnServerCallBack callBack) {

        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        GetRequest<String> get = OkGo.<String>get(url).tag(tag).headers(getHeaders());
        get
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        handlerResult(body, callBack);
                    }

                });
    }


    /**
     * Here params is applied without a null check, unlike the JsonCallBack get, which skips a null
     * HttpParams.
     */
    public static void get(String url, String tag, HttpParams params, OnServerCallBack callBack) {
        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        OkGo.<String>get(HttpUrlList.getBaseUrl(url)).tag(tag).params(params).headers(getHeaders())
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        handlerResult(body, callBack);
                    }

                });
    }


    /**
     * DELETE sends no body or parameters; the response is parsed like the other OnServerCallBack
     * requests.
     */
    public static void delete(String url, String tag, OnServerCallBack callBack) {
        if(!SystemUtils.isNetworkAvailable(mContext)) {
            callBack.onFailed(-103, "目前您处于无网络状态，您可以将航海日志存入草稿箱，待有网络发布");
            return;
        }

        OkGo.<String>delete(HttpUrlList.getBaseUrl(url)).tag(tag)
                .headers(getHeaders())
                .execute(new StringCallback() {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callBack.onFailed(response.code(), response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        handlerResult(body, callBack);
                    }
                });
    }


    /**
     * A null or empty body reports -104, and any exception while parsing or resolving reports -101
     * with its message. Because onResolve runs inside the try, an exception thrown from a
     * subclass's onSuccess also ends up as -101.
     */
    @SuppressWarnings("rawtypes")
    private static void handlerResult(String body, OnServerCallBack callBack) {
        try {
            if (!TextUtils.isEmpty(body)) {
                callBack.onResolve(GsonUtils.fromJson(body, callBack.getType()));
            } else {
                callBack.onFailed(-104, "数据为空");
            }
        } catch (Exception e) {
            callBack.onFailed(-101, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Adds an Authorization header of "JWT " plus the token only when GlobalData.TOKEN is
     * non-empty, so requests without a token go out with no auth header. The token is read on
     * every call, so a changed token applies from the next request.
     */
    public static HttpHeaders getHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();

        if (!TextUtils.isEmpty(GlobalData.TOKEN)) {
            httpHeaders.put("Authorization", "JWT " + GlobalData.TOKEN);//令牌
        }

        return httpHeaders;
    }
}
