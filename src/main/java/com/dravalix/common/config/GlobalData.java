/*
 * Holds session state in static fields. apply copies a UserInfoBean's token, uuid and user into
 * those fields. setUserInfoBean also saves the bean to Hawk, and deleteAllUserInfo clears both the
 * fields and the store. Other code reads TOKEN, UUID and userBean directly, so change them only
 * through these methods to keep them matched with the stored bean.
 */
package com.dravalix.common.config;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dravalix.common.bean.UserBean;
import com.dravalix.common.bean.UserInfoBean;
import com.orhanobut.hawk.Hawk;

/**
 * The signed-in user (kept in Hawk under Constant.KEY_USER_INFO), the last location and screen
 * sizes.
 */
public class GlobalData {
    public static String TOKEN = "";
    public static String UUID = "";
    public static UserInfoBean userInfoBean;
    public static UserBean userBean;

    public static int widthPixels;
    public static int corner10dp;

    public static String USER_ADDRESS = "";
    public static String USER_CITY_CODE = "";
    public static double USER_LATITUDE;
    public static double USER_LONGITUDE;

    /**
     * Reads the screen sizes and restores the saved user; Hawk must be initialised first.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        // Rounds 10dp to pixels: at density 2.75, 10 * 2.75 + 0.5 = 28.0, which gives 28.
        corner10dp = (int) (10 * metrics.density + 0.5f);
        UserInfoBean bean = Hawk.get(Constant.KEY_USER_INFO);
        // With no saved user, TOKEN and UUID keep their empty-string defaults.
        if (bean != null) {
            apply(bean);
        }
    }

    public static void setUserInfoBean(UserInfoBean bean) {
        apply(bean);
        Hawk.put(Constant.KEY_USER_INFO, bean);
    }

    public static void setUserBean(UserBean bean) {
        userBean = bean;
        // Before any login, userInfoBean is null, so the user is kept only in memory and is not
        // saved.
        if (userInfoBean != null) {
            userInfoBean.userBean = bean;
            Hawk.put(Constant.KEY_USER_INFO, userInfoBean);
        }
    }

    public static void deleteAllUserInfo() {
        TOKEN = "";
        UUID = "";
        userInfoBean = null;
        userBean = null;
        Hawk.delete(Constant.KEY_USER_INFO);
    }

    /**
     * bean must not be null; a null bean throws NullPointerException here.
     */
    private static void apply(UserInfoBean bean) {
        userInfoBean = bean;
        TOKEN = bean.token;
        UUID = bean.uuid;
        userBean = bean.userBean;
    }
}
