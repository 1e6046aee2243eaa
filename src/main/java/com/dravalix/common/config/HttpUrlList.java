package com.dravalix.common.config;

/**
 * Addresses of the backend. The base address is a setting: the system property
 * "seaweed.server", which defaults to the server on this machine.
 */
public class HttpUrlList {
    public static final String BASE_URL = System.getProperty("seaweed.server", "http://127.0.0.1:8000/");

    //分享
    public static final String SHARE_URL = "share/";
    //资讯
    public static final String NEWS = "news/";
    public static final String NEWS_CLASSIFY = "news_classify/";
    //资讯详情 H5，后接 id
    public static final String NEWS_DETAIL = BASE_URL + "news_detail/?id=";
    //微信换取 access_token 与 unionid
    public static final String WEIXIN_URL = BASE_URL + "sns/oauth2/access_token";
    //我的消息
    public static final String MY_MSG = "my_msg/";
    //打卡
    public static final String CLOCK = "clock/";
    public static final String CLOCK_RANK = "clock/rank/";
    public static final String CLOCK_PROT_DETAILS = "clock/port_details/";
    public static final String CLOCK_PORT_ALL_DETAILS = "clock/port_all_details/";
    public static final String GIFT = "gift/";
    public static final String SHIP_CHECK_KW = "ship/check_kw/";
    public static final String SHIP_CHECK_MMSI = "ship/check_mmsi/";
    public static final String SHIP_LOG = "ship_log/";
    //开通会员
    public static final String USERS_AUTH_VIP = "users/auth_vip/";

    public static String getBaseUrl(String url) {
        return BASE_URL + url;
    }
}
