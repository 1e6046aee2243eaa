package com.dravalix.common.bean;

import java.util.List;

public class WeiXinUserInfoBean {

    /**
     * openid : openid
     * nickname : XXXX
     * sex : 1
     * province : 四川
     * city : 成都
     * country : 中国
     * headimgurl : http://wx.qlogo.cn/headimg_url
     * privilege : []
     * unionid : unionid
     */

    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public String unionid;

    /**
     * privilege is a list of strings and may be empty, as in the sample above.
     */
    public List<String> privilege;
}
