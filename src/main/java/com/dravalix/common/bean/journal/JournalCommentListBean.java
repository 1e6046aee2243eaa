/*
 * Holds one top-level comment on a log, with its author, like count, liked state and nested
 * two_comment replies as CommentSecondBean items.
 */
package com.dravalix.common.bean.journal;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class JournalCommentListBean implements Serializable {

    public String user;
    public int lbc_liked_num;
    public String nickname;
    public String avatar;
    public String create_time;
    public int id;
    public String lbc_text;
    public int log_id;
    public List<CommentSecondBean> two_comment;
    public boolean is_liked;

    public String first_name;

    /**
     * Uses the same fallback as the reply bean: an empty or null nickname gives 海草 plus a fresh
     * random number from 1 to 10000 on every call.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        } else {
            return nickname;
        }
    }

    public String getLbc_liked_num() {
        return lbc_liked_num + "";
    }
}
