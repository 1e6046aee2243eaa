/*
 * Holds one second-level comment with its author, like count and liked state.
 */
package com.dravalix.common.bean.journal;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Random;

public class CommentSecondBean  implements Serializable {

    public String user;
    public int lbt_liked_num;
    public String nickname;
    public String avatar;
    public String create_time;
    public int id;
    public String lbt_text;
    public int log_comment_id;
    public boolean is_liked;
    public String first_name;

    /**
     * When nickname is null or empty, returns 海草 plus a number from 1 to 10000. A new Random is
     * made on each call, so the name can change from one call to the next. The first_name field is
     * not read.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        } else {
            return nickname;
        }
    }

    /**
     * Gives the like count as text, so 12 becomes "12".
     */
    public String getLbt_liked_num(){
        return lbt_liked_num + "";
    }

}
