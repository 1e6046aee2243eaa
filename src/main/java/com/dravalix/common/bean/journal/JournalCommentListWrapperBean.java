/*
 * Holds a comment list response, with count, next and previous, plus the JournalListBean in
 * log_result.
 */
package com.dravalix.common.bean.journal;

import java.util.List;

public class JournalCommentListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<JournalCommentListBean> results;
    public JournalListBean log_result;

}
