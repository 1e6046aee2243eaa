/*
 * Holds a home payload that pairs a log list of journal entries with a question list.
 */
package com.dravalix.common.bean.home;

import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.questions.QuestionsListBean;

import java.util.List;

public class HomeBean {
    public List<JournalListBean> log;
    public List<QuestionsListBean> question;
}
