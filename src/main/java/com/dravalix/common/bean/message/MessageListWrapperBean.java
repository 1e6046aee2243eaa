/*
 * Wraps one page of message entries, with count, next and previous beside the results.
 */
package com.dravalix.common.bean.message;

import java.util.List;

public class MessageListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<MessageListBean> results;


}
