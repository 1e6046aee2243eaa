/*
 * Payload of a push message: text, title, message type and the id of a detail item.
 */
package com.dravalix.common.bean;

public class JPushBean {

    public String content;
    public String title;
    /**
     * msg_type : 1
     * details_id : 2
     */
    public int msg_type;
    public int details_id;
}
