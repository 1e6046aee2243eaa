/*
 * Holds a list response of MyFollowFriendListBean entries, with count, next and previous.
 */
package com.dravalix.common.bean.journal;

import java.util.List;

public class MyFollowFriendListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<MyFollowFriendListBean> results;


}
