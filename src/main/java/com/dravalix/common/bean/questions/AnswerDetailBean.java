/*
 * Holds the detail of one question as plain Serializable fields: title, description, classify ids,
 * author, collection and comment counts, and the attached material list.
 */
package com.dravalix.common.bean.questions;

import java.io.Serializable;
import java.util.List;

/**
 * 回答详情
 */

public class AnswerDetailBean implements Serializable {

    public int id;
    public String question_title;
    public String describe;
    public int classify_id;
    public String create_time;
    public String update_time;
    public String user;
    public String first_name;
    public int classify;
    public int collection_num;
    public int comment_num;
    public List<QuestionMaterialBean> question_material;


}
