/*
 * Holds a response's code, a message that starts empty and a data payload that starts null.
 */
package com.dravalix.common.network;

public class HttpResult2<T> {
    public int code;
    public String msg = "";
    public T data = null;
}
