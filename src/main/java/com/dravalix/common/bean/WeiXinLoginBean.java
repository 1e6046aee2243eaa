package com.dravalix.common.bean;

import java.io.Serializable;

/**
 * access_token	接口调用凭证	token
 * expires_in	access_token接口调用凭证超时时间，单位（秒）	数字
 * refresh_token	用户刷新access_token	token
 * openid	授权用户唯一标识
 * scope	用户授权的作用域，使用逗号（,）分隔	如：snsapi_userinfo,snsapi_login
 * unionid
 */
public class WeiXinLoginBean implements Serializable {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;


    /**
     * avatar and nickName are outside the token response fields listed above.
     */
    public String avatar;
    public String nickName;
}
