/*
 * Holds a list response of CommentSecondBean replies, with count, next and previous.
 */
package com.dravalix.common.bean.journal;

import java.util.List;

public class JournalCommentCommentListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<CommentSecondBean> results;

}
