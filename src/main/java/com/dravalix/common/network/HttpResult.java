package com.dravalix.common.network;

/**
 * OnServerCallBack treats a result as success only when both code and error_code are 0.
 */
public class HttpResult<T> {
    public int code;//请求是否正常
    public int error_code;//请求是否正常
    public String msg = "";//错误信息
    public T data = null;//数据
}
