/*
 * Shares one Gson instance for all JSON conversion here. The result parsers build the
 * parameterized type HttpResult<cls> or HttpResult2<cls> at runtime because T is erased; without
 * it, the data field would come back as a generic map or list instead of cls.
 */
package com.dravalix.common.utils.gson;

import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.HttpResult2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtils {
    public static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    //{code, error_code, msg, data: T}
    public static <T> HttpResult<T> fromJsonResult(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(HttpResult.class, cls).getType());
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    //{code, msg, data: T}
    public static <T> HttpResult2<T> toBean(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(HttpResult2.class, cls).getType());
    }
}
