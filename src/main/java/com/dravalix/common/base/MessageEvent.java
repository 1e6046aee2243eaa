package com.dravalix.common.base;

/**
 * EventBus message: a tag and its data.
 */
public class MessageEvent<T> {
    public String tag;
    public T data;

    public MessageEvent(String tag) {
        this.tag = tag;
    }

    public MessageEvent(String tag, T data) {
        this.tag = tag;
        this.data = data;
    }
}
