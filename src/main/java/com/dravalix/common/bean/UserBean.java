/*
 * User profile data with helpers that format counts, gender and name for display. Unset names get
 * a random fallback, and membership is derived from grade.
 */
package com.dravalix.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Random;

public class UserBean implements Serializable {

    public String uuid;
    public String username;
    public String mobile;
    public String nickname;
    public String avatar;
    public boolean is_active;
    public int gender;
    public String wechat_nickname;
    public String wechat_id;
    public String id_card_no;
    public String qq_nickname;
    public Object qq_num;
    public String your_city;
    public String your_company;
    public String your_school;
    public String mail_address;
    public String tweet_nickname;
    public Object tweet_id;
    public String birthday;
    public String first_name;
    public String autograph;
    public int grade;
    public int fans_count;
    public boolean is_follow;
    public int follow_count;
    public int release_count;
    public int unread_msg_count;

    /**
     * An empty or null first_name yields "海草" plus a number from 1 to 10000 (nextInt(10000) gives
     * 0 to 9999, then +1). A new number is drawn on every call, so repeated calls can return
     * different names.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(first_name)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        }
        return first_name;
    }

    /**
     * Counts are returned as strings so they can be set straight into text views.
     */
    public String getFans_count() {
        return fans_count + "";
    }

    public String getFollow_count() {
        return follow_count + "";
    }

    public String getRelease_count() {
        return release_count + "";
    }

    public String getGender() {
        // Only 0 maps to 男, and every other value, including unknown codes, maps to 女.
        return gender == 0 ? "男" : "女";
    }


    /**
     * 是否是会员
     *
     * @return 是会员 true
     */
    public boolean isVip() {
        // Only grade 1 counts as a member; every other grade is treated as a non-member.
        return grade == 1;
    }
}
