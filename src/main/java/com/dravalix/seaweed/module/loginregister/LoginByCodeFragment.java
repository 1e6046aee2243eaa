/*
 * Fragment that inflates the bind_phone_activity layout and declares mode codes, platform codes,
 * view fields and request fields; getLayoutId is its only method.
 */
package com.dravalix.seaweed.module.loginregister;

import android.widget.EditText;
import android.widget.TextView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.seaweed.R;

public class LoginByCodeFragment extends BaseFragment {

    /**
     * Mode codes for register_or_forget_pwd_or_bind_phone, which starts at KEY_REGISTER.
     */
    public final static int KEY_REGISTER = 0;// 注册
    public final static int KEY_FORGET_PWD = 1;// 忘记密码
    public final static int KEY_BIND_PHONE = 2;// 三方平台绑定手机号

    /**
     * Platform codes for bind_type, declared here apart from BindPhoneActivity's.
     */
    public static final int KEY_BIND_WX = 0;
    public static final int KEY_BIND_QQ = 1;
    public static final int KEY_BIND_WB = 2;

    private TextView text;
    private EditText etMobile;
    private EditText etVerificationCode;
    private EditText etPwd;
    private TextView tvSendMessage;
    private TextView tvRegister;

    private String bind_phone_id;// 绑定手机号的id，微信，qq.微博的
    private int bind_type;// 绑定类型，

    private String url = "";
    private String successTips = "";// 提交成功后toast的内容
    private String obtain_type = "";// 获取验证码时的参数
    private int register_or_forget_pwd_or_bind_phone = KEY_REGISTER;

    @Override
    protected int getLayoutId() {
        return R.layout.bind_phone_activity;
    }
}
