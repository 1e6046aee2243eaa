/*
 * Login session holding the uuid and token, plus an optional embedded profile used as a fallback
 * for the phone number.
 */
package com.dravalix.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String uuid;
    public String token;


    public UserBean userBean;

    public String mobile = "";

    /**
     * The top-level mobile wins when non-empty; otherwise the profile's number is used, and that
     * may itself be null. With no profile the result is "".
     */
    public String getMobile() {
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        if (userBean != null) {
            return userBean.mobile;
        }
        return "";
    }

}
