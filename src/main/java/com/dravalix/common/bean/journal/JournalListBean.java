/*
 * Holds one journal log entry and implements Label with the tag "log". Its media methods look only
 * at the first log_material item. A non-empty videos_content there always takes precedence over
 * image_url. isShowCoverImage and showVideoBtn decide what to show, while getCover, getCoverImage
 * and getCoverVideo pick the string. The counters are also exposed as text through getters that
 * return String.
 */
package com.dravalix.common.bean.journal;

import android.text.TextUtils;

import com.dravalix.common.bean.Label;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.utils.ListUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class JournalListBean implements Serializable, Label {

    public String user;
    public double latitude;
    public double longitude;
    public String log_release_position;
    public int log_auth;
    public String log_text;
    public int log_collection_num;
    public int log_comment_num;
    public int log_liked_num;
    public String nickname;
    public String avatar;
    public String create_time;
    public int id;
    public List<QuestionMaterialBean> log_material;

    public boolean is_follow;
    public boolean is_liked;
    public boolean is_collection;
    public String first_name;
    public String list_type;

    public String getLog_collection_num(){
        return log_collection_num+"";
    }
    public String getLog_liked_num(){
        return log_liked_num+"";
    }

    /**
     * Neither constructor sets any other field. This one only tags the entry with list_type and
     * leaves id at 0.
     */
    public JournalListBean(String list_type){
        this.list_type = list_type;
    }
    public JournalListBean(int id){
        this.id = id;
    }

    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        } else {
            return nickname;
        }
    }

    /**
     * True when the first material has either a video or an image. Returns false when
     * ListUtil.isEmpty reports the list empty.
     */
    public boolean isShowCoverImage() {
        if (ListUtil.isEmpty(log_material)) {
            return false;
        }

        QuestionMaterialBean item = log_material.get(0);
        if (!TextUtils.isEmpty(item.videos_content)) {
            return true;
        }
        if (!TextUtils.isEmpty(item.image_url)) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" when the first item has a video, so a video entry never gets an image cover here.
     * Otherwise image_url is returned as it is and may be null.
     */
    public String getCoverImage() {
        if (ListUtil.isEmpty(log_material)) {
            return "";
        }
        QuestionMaterialBean item = log_material.get(0);
        if (!TextUtils.isEmpty(item.videos_content)) {
            return "";
        }
        return item.image_url;
    }

    public String getCoverVideo() {
        if (ListUtil.isEmpty(log_material)) {
            return "";
        }
        QuestionMaterialBean item = log_material.get(0);
        if (!TextUtils.isEmpty(item.videos_content)) {
            return item.videos_content;
        }
        return "";
    }

    /**
     * Video wins: a first item with videos_content "a.mp4" and image_url "b.jpg" returns "a.mp4".
     * With no video, image_url is returned unchecked.
     */
    public String getCover() {
        if (ListUtil.isEmpty(log_material)) {
            return "";
        }
        QuestionMaterialBean item = log_material.get(0);
        if (!TextUtils.isEmpty(item.videos_content)) {
            return item.videos_content;
        } else {
            return item.image_url;
        }
    }

    public boolean showVideoBtn() {
        if (ListUtil.isEmpty(log_material)) {
            return false;
        }
        QuestionMaterialBean item = log_material.get(0);
        if (!TextUtils.isEmpty(item.videos_content)) {
            return true;
        }
        return false;
    }

    public String getLogCommentNumStr() {
        return log_comment_num + "条评论";
    }

    public String getLog_comment_num(){
        return log_comment_num+"";
    }

    /**
     * Puts 赞 before the count, so 7 gives 赞7, whereas getLogCommentNumStr puts 条评论 after it.
     */
    public String getLogLikeNumStr() {
        return "赞" + log_liked_num;
    }

    @Override
    public String dataLabel() {
        return "log";
    }
}
