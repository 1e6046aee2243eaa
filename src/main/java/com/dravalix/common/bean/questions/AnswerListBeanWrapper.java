/*
 * Wraps one page of answers together with the question they answer, plus count, next and previous.
 */
package com.dravalix.common.bean.questions;

import java.util.List;

/**
 * 回答列表 父级
 */

public class AnswerListBeanWrapper {

    public int count;
    public String next;
    public String previous;
    public QuestionsListBean question_result;
    public List<AnswerListBean> results;


}
