/*
 * Wraps one page of question categories, with count, next and previous beside the results. It is
 * Serializable.
 */
package com.dravalix.common.bean.questions;

import java.io.Serializable;
import java.util.List;

/**
 * 类型列表
 */

public class QuestionsClassifyBean implements Serializable {

    public int count;
    public String next;
    public String previous;
    public List<QuestionsClassifyListBean> results;

}
