/*
 * Wraps one page of answer comments, with count, next and previous beside the results.
 */
package com.dravalix.common.bean.questions;

import java.util.List;

public class AnswerCommentListWrapperBean {

    public int count;
    public String next;
    public String previous;
    public List<AnswerCommentListBean> results;

}
