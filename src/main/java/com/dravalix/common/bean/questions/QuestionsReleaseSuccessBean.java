/*
 * Carries the result of releasing a question: a message, an error code, the created question and a
 * list of recommended users. The two-argument constructor sets only the message and the code.
 */
package com.dravalix.common.bean.questions;

import com.dravalix.common.bean.journal.MyFollowFriendListBean;

import java.io.Serializable;
import java.util.List;

public class QuestionsReleaseSuccessBean implements Serializable {

    public String msg;
    public int error_code;
    public List<MyFollowFriendListBean> recommend_user;

    public QuestionsListBean data;

    public QuestionsReleaseSuccessBean(String msg, int error_code) {
        this.msg = msg;
        this.error_code = error_code;
    }

    public QuestionsReleaseSuccessBean() {
    }
}
