/*
 * Shared string keys: the intent extra choosing register or reset mode, the obtain_type values
 * sent with code requests, and bind-related extra keys.
 */
package com.dravalix.seaweed.module.loginregister.model;

public class LoginRegisterConstant {

    public static final String REGISTER_OR_FORGET_PWD = "register_or_forget_pwd";

    //获取验证码服务器字段
    public static final String GET_VERIFY_CODE_LOGIN = "login";
    public static final String GET_VERIFY_CODE_REGISTER = "register";
    public static final String GET_VERIFY_CODE_RESET_PASSWORD = "reset_password";

    public static final String BIND_PHONE_ID = "bind_phone_id";
    public static final String BIND_TYPE = "bind_type";

}
