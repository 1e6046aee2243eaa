/*
 * Models one answer in an answer list and works out display values from its own fields. Name, like
 * state and comment label are derived on the fly: an empty nickname gets a random fallback name,
 * and only the exact string "yes" counts as liked. The cover image and the material layout code
 * both read answer_material, whose first entry decides the single-material case. The layout codes
 * 101, 102, 103 and 104 come from QuestionMaterialBean.isImageUrl plus the two list cases here.
 */
package com.dravalix.common.bean.questions;

import android.text.TextUtils;

import com.dravalix.common.utils.ListUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

/**
 * 回答列表
 */

public class AnswerListBean implements Serializable{

    public int collection_num;
    public int comment_num;
    /**
     * Starts empty so getIsApproval reads as not liked until a value arrives.
     */
    public String is_approval = "";
    public int agree_with_num;
    public int disagree_num;
    public String content;
    public String create_time;
    public String user;
    public int question_id;
    public String avatar;
    public String nickname;
    public String first_name;
    public boolean is_collection;
    public int id;
    public boolean is_follow;
    public List<QuestionMaterialBean> answer_material;

    /**
     * The question this answer belongs to, kept with it so a list row can show both.
     */
    public QuestionsListBean question_results;

    /**
     * Each call with an empty nickname builds a new name from "海草" and 1..10000, so repeated calls
     * can disagree.
     */
    public String getFirstName() {
        if (TextUtils.isEmpty(nickname)) {
            Random random = new Random();
            return "海草" + (random.nextInt(10000) + 1);
        }
        return nickname;
    }

    /**
     * 是否已赞
     */
    public boolean getIsApproval() {
        // Any value other than exactly "yes", including empty or null, gives false.
        if (!TextUtils.isEmpty(is_approval) && is_approval.equals("yes")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 评论数
     */
    public String getCommentNum() {
        // Zero or a negative count shows the bare label, so 0 gives "评论" and 5 gives "评论5".
        if (comment_num <= 0) {
            return "评论";
        }
        return "评论" + comment_num;
    }

    /**
     * 获取封面图
     */
    public String getCoverImage() {
        if (!ListUtil.isEmpty(answer_material)) {
            QuestionMaterialBean item = answer_material.get(0);
            // A first item carrying video content yields no cover, even if it also has an
            // image_url.
            if (!TextUtils.isEmpty(item.videos_content)) {
                return "";
            } else {
                // May still be empty if the first item has neither image nor video.
                return item.image_url;
            }
        } else {
            return "";
        }
    }

    /**
     * 素材展示类型：101 无素材，103 多个素材，单个素材由其自身决定
     */
    public int getMaterialType() {
        if (ListUtil.isEmpty(answer_material)) {
            return 101;
        } else {
            // One item returns 102 for an image, 104 for a video or 101 if both are empty; image
            // wins when both are set. Two or more items give 103 whatever they contain.
            if (answer_material.size() == 1) {
                QuestionMaterialBean item = answer_material.get(0);
                return item.isImageUrl();
            } else {
                return 103;
            }
        }
    }
}
