/*
 * Shared string keys for journal data and journal status notifications, plus the three visibility
 * codes and the image selection limit.
 */
package com.dravalix.seaweed.module.journal.model;

public class JournalConstant {
    /**
     * Keys for handing objects and ids between components; a value must stay identical wherever it
     * is written and read.
     */
    public static final String KEY_LOG_ID = "log_id";
    public static final String KEY_LOGBOOK = "logbook";
    public static final String KEY_QUESTIONMATERIALBEAN = "QuestionMaterialBean";
    public static final String KEY_JOURNALMODEL = "JournalModel";
    public static final String KEY_MATERIALMODEL = "MaterialModel";
    public static final String KEY_AUTHORITY = "Authority";
    public static final String KEY_AUTHORITY_2 = "Authority2";
    public static final int MAX_IMAGE_COUNT = 6;//选择图片的最大数量
    public static final String KEY_POIITEM = "PoiItem";
    /**
     * Visibility values for log_auth; AuthorityModel.log_auth defaults to 0, which is the
     * KEY_JOURNAL_PUBLIC value.
     */
    public static final int KEY_JOURNAL_PUBLIC = 0;
    public static final int KEY_JOURNAL_FRIEND = 1;
    public static final int KEY_JOURNAL_OWN = 2;

    /**
     * Keys for journal list beans and status flags; senders and receivers match on these exact
     * strings, so changing a value breaks the pairing.
     */
    public static final String KEY_JOURNALLISTBEAN = "JournalListBean";//日记列表实体
    public static final String KEY_JOURNAL_NEARBY = "journal_nearby";//日记附近的
    public static final String KEY_JOURNAL_FIND = "journal_find";//日记发现
    public static final String KEY_JOURNAL_FOLLOW = "journal_follow";//关注
    public static final String KEY_JOURNAL_TYPE = "journal_type";//日记类型
    public static final String KEY_JOURNAL_LIKED = "Journal_like";//日记点赞状态是否改变
    public static final String KEY_JOURNAL_COLLECTION_SUCCESS = "journal_collection_success";//日记收藏成功
    public static final String KEY_JOURNAL_PRAISE_SUCCESS = "journal_praise_success";//点赞成功
    public static final String KEY_JOURNAL_COMMENT_SUCCESS = "journal_comment_success";//评论成功
    public static final String KEY_JOURNAL_COMMENT_COMMENT_SUCCESS = "journal_comment_comment_success";//评论的回复成功
    public static final String KEY_JOURNAL_RELEASE_SUCCESS = "journal_release_success";//发布日记成功
    public static final String KEY_JOURNAL_SEARCH_FRIEND = "journal_search_friend";
}
