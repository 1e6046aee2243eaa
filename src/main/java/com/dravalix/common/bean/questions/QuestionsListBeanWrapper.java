/*
 * Wraps one page of questions, with count, next and previous beside the results.
 */
package com.dravalix.common.bean.questions;

import java.util.List;

public class QuestionsListBeanWrapper {

    public int count;
    public String next;
    public String previous;
    public List<QuestionsListBean> results;

}
