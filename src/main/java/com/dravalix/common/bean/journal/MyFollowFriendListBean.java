/*
 * Holds one followed user with follow, mutual-follow and status flags. Two beans count as equal
 * when their follow_user matches.
 */
package com.dravalix.common.bean.journal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Random;

public class MyFollowFriendListBean implements Serializable {

    public String follow_user;
    public boolean is_mutual_follow;
    public String avatar;
    public String first_name;
    public String uuid;
    public boolean is_follow;
    public String nickname;
    public boolean status;
    public MyFollowFriendListBean(){}

    public MyFollowFriendListBean(String avatar,String follow_user,String first_name){
        this.avatar = avatar;
        this.follow_user = follow_user;
        this.first_name = first_name;
    }

    /**
     * Returns true when follow_user matches, compared by TextUtils.equals, so two nulls also
     * match. Otherwise it falls back to Object identity, and beans with different follow_user are
     * equal only if they are the same instance. For example, two beans built with follow_user "u1"
     * and different avatars are equal, so a list's contains or remove finds either one.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof MyFollowFriendListBean){
            MyFollowFriendListBean bean = (MyFollowFriendListBean)obj;
            if (TextUtils.equals(bean.follow_user, this.follow_user)){
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * Follows equals: beans with the same follow_user give the same hash.
     */
    @Override
    public int hashCode() {
        return follow_user == null ? 0 : follow_user.hashCode();
    }

    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        } else {
            return nickname;
        }
    }

}
