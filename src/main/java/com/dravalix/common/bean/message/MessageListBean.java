/*
 * Holds one message list entry as plain public fields: sender, avatar, read flag, message type,
 * push title and text, and timestamps. It is Serializable, so whole entries can be put in a Bundle
 * or Intent.
 */
package com.dravalix.common.bean.message;

import java.io.Serializable;

/**
 * 消息列表
 */

public class MessageListBean implements Serializable{

    public int details_id;
    public int details_type;
    public String avatar;
    public String create_time;
    public boolean is_read;
    public int msg_type;
    public String send_user;
    public int push_id;
    public String push_text;
    public String push_title;
    public String uuid;
    public String update_time;
    public String user_id;

}
