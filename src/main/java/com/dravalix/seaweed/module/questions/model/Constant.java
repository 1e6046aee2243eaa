/*
 * Groups fixed string key constants for the questions module, covering the question id, question
 * list, answer success and release-result data.
 */
package com.dravalix.seaweed.module.questions.model;

public class Constant {
    public static final String KEY_QUESTIONSRELEASESUCCESS_MODEL = "QuestionsReleaseSuccess";
    public static final String KEY_QUESTIONSLISTBEAN = "QuestionsListBean";
    public static final String KEY_ANSWER_SUCCESS = "answer_success";
    public static final String KEY_QUESTION_ID = "question_id";
}
