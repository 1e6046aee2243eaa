/*
 * Holds one attached material item, an image URL or video content, both starting empty rather than
 * null. isImageUrl turns it into a display code, with the image taking priority over the video,
 * and getImageUrl returns whichever of the two is set, in the same order.
 */
package com.dravalix.common.bean.questions;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片资料
 */

public class QuestionMaterialBean implements Serializable {

    public String image_url = "";
    public String videos_content = "";

    public QuestionMaterialBean() {

    }

    public QuestionMaterialBean(String image_url, String videos_content) {
        this.image_url = image_url;
        this.videos_content = videos_content;
    }

    /**
     * 102 图片，104 视频，101 无素材
     */
    public int isImageUrl() {
        // Checking the image first means an item holding both reports 102, never 104.
        if (!TextUtils.isEmpty(image_url)) {
            return 102;
        } else if (!TextUtils.isEmpty(videos_content)) {
            return 104;
        }
        return 101;

    }

    public String getImageUrl() {
        if (!TextUtils.isEmpty(image_url)) {
            return image_url;
        } else if (!TextUtils.isEmpty(videos_content)) {
            // With no image, the video content is returned in its place, so callers get one
            // non-null string.
            return videos_content;
        } else {
            return "";
        }
    }
}
