/*
 * Models one question in a question list, with derived values for display and sharing. Title and
 * description start empty and the answer count starts at zero, so the getters that read them need
 * no null checks. The cover, share image and show-cover flag each read only the first entry of
 * question_material. The cover prefers video content over the image URL, while the share image
 * always takes the image URL. It also implements Label, returning the fixed label "question".
 */
package com.dravalix.common.bean.questions;

import android.text.TextUtils;

import com.dravalix.common.bean.Label;
import com.dravalix.common.utils.ListUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class QuestionsListBean implements Serializable, Label {

    /**
     * id : 3
     * question_title : 问题标题
     * describe : 问题描述
     * classify_id : 3
     * user : 1
     * classify_name : 问题类型
     * answer_user_count : 2
     */

    public int id;
    public String question_title = "";
    public String describe = "";
    public int classify_id;
    public String user;
    public String avatar;
    public String classify_name;
    public String nickname;
    /**
     * Set by the one-argument constructor.
     */
    public String list_type;
    public boolean is_collection;
    public List<QuestionMaterialBean> question_material;

    public int answer_user_count = 0;
    public int answerId;
    public int set_top_num = 0;

    public String is_approval = "";

    public QuestionsListBean() {
    }

    public QuestionsListBean(String list_type) {
        this.list_type = list_type;
    }

    /**
     * Returns the count as text, so 0 becomes "0".
     */
    public String getAnswer_user_count() {
        return answer_user_count + "";
    }

    /**
     * Each call with an empty nickname builds a new "海草" name numbered 1..10000, so repeated calls
     * can differ.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        }
        return nickname;
    }

    /**
     * True when the first material item has either video content or an image URL, and false for an
     * empty or null list.
     */
    public boolean isShowCoverImage() {
        if (ListUtil.isEmpty(question_material)) {
            return false;
        } else {
            QuestionMaterialBean item = question_material.get(0);
            if (!TextUtils.isEmpty(item.videos_content)) {
                return true;
            }
            return !TextUtils.isEmpty(item.image_url);
        }
    }

    public String getCoverImage() {
        if (ListUtil.isEmpty(question_material)) {
            return "";
        } else {
            QuestionMaterialBean item = question_material.get(0);
            // Video content takes priority, so a first item holding both returns the video value,
            // not the image.
            if (!TextUtils.isEmpty(item.videos_content)) {
                return item.videos_content;
            }
            return item.image_url;
        }
    }

    /**
     * Returns the first item's image_url even when it is empty, such as for a video-only item.
     */
    public String getShareImage() {
        if (ListUtil.isEmpty(question_material)) {
            return "";
        } else {
            QuestionMaterialBean item = question_material.get(0);
            return item.image_url;
        }
    }

    public String getAnswerCountStr() {
        // Appends the suffix to the raw count, so 3 gives "3个回答".
        return answer_user_count +"个回答";
    }

    /**
     * 是否已赞
     */
    public boolean getIsApproval() {
        // Only the exact string "yes" means liked; empty or null gives false.
        if (!TextUtils.isEmpty(is_approval) && is_approval.equals("yes")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String dataLabel() {
        return "question";
    }

}
