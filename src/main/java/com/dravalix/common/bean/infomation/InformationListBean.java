/*
 * Holds one information list item and works out how to show it from two media strings, news_videos
 * and news_images. Both start as "" rather than null. showImage, showImageType and getCoverImage
 * choose a layout and a cover from whichever string is set. The share getters each return one
 * string alone and turn null into "".
 */
package com.dravalix.common.bean.infomation;

import android.text.TextUtils;

import java.io.Serializable;

public class InformationListBean implements Serializable {

    public String user;
    public int news_comment_num;
    public int news_collection_num;
    public int news_liked_num;
    public String nickname;
    public String avatar;
    public String create_time;
    public String update_time;
    public int id;
    public String news_title;
    public String news_videos = "";
    public String news_images = "";
    public String news_content;
    public int news_type;


    public boolean showImage() {
        return !TextUtils.isEmpty(news_videos) || !TextUtils.isEmpty(news_images);
    }

    /*101 无图文  102 一图  103 三图  104 视频   105 大图*/
    public int showImageType() {
        // Only the single-media cases get their own code: videos alone gives 104 and images alone
        // gives 102, while both set or both empty fall through to 101.
        if (!TextUtils.isEmpty(news_videos) && TextUtils.isEmpty(news_images)) {
            return 104;
        } else if (TextUtils.isEmpty(news_videos) && !TextUtils.isEmpty(news_images)) {
            return 102;
        }
        return 101;
    }
    public String getCoverImage(){
        // Images win over videos, so an item that has both returns news_images.
        if (!TextUtils.isEmpty(news_images)) {
            return news_images;
        } else if (!TextUtils.isEmpty(news_videos)) {
            return news_videos;
        }
        return "";
    }

    public String getShareImage() {
        if (!TextUtils.isEmpty(news_images)) {
            return news_images;
        }
        return "";
    }

    public String getShareVideo(){
        if (!TextUtils.isEmpty(news_videos)) {
            return news_videos;
        }
        return "";
    }

}
