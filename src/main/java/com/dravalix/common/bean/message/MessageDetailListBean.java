/*
 * Describes a message detail list entry by a single type string, which is "me" unless the
 * one-argument constructor supplies another.
 */
package com.dravalix.common.bean.message;

/**
 * 消息详情
 */

public class MessageDetailListBean {

    public String type = "me";

    public MessageDetailListBean() {
    }

    public MessageDetailListBean(String type) {
        this.type = type;
    }
}
