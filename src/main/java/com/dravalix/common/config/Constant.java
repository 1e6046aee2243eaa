/*
 * Shared keys and settings: Hawk storage keys, an EventBus tag, the verification countdown length,
 * and app ids for the WeChat and QQ platforms.
 */
package com.dravalix.common.config;

public class Constant {
    //Hawk: 登录用户 UserInfoBean
    public static final String KEY_USER_INFO = "key_user_info";
    //EventBus: 登录失效，退出登录
    public static final String KEY_LOGIN_OUT = "key_login_out";
    //Hawk: 是否首次进入 App
    public static final String KEY_FIRST_INTO = "key_first_into";
    //Hawk: 问答搜索历史
    public static final String KEY_QUESTION_SEARCH_HISTORY = "key_question_search_history";
    //验证码倒计时（秒）
    public static final int MAX_COUNT_TIME = 60;

    /**
     * Platform identifiers kept as constants next to the storage keys.
     */
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String WX_APP_SECRET = "00000000000000000000000000000000";
    public static final String QQ_APP_ID = "100000000";
}
