/*
 * Holds one answer comment: author, avatar, content, creation time and the answer_id it belongs
 * to.
 */
package com.dravalix.common.bean.questions;

import android.text.TextUtils;

import java.util.Random;

/**
 * 评论
 */

public class AnswerCommentListBean {

    public int id;
    public String first_name;

    public String nickname;
    public String avatar;
    public String content;
    public String create_time;
    public String user;
    public int answer_id;

    /**
     * Falls back to "海草" plus a random number from 1 to 10000 (nextInt(10000) gives 0..9999, plus
     * one) when nickname is empty, so the name may differ on every call.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        }
        return nickname;
    }
}
