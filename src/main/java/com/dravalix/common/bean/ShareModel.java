/*
 * Share payload passed as a Serializable intent extra to Share2Activity. Its strings default to
 * empty, so they stay non-null unless reassigned.
 */
package com.dravalix.common.bean;

import java.io.Serializable;

public class ShareModel implements Serializable {
    public String share_title = "";
    public String share_content = "";
    public String share_image = "";
    public String share_video = "";
    public String uuid = "";
    /**
     * 分享的链接地址
     */
    public String shareUrl = "";

    /**
     * Together with item_id, this identifies the item the share refers to.
     */
    public int item_type;

    public int item_id;

}
