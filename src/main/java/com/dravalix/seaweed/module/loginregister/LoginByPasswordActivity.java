/*
 * Logs a user in with phone number and password only. login() checks both fields, then posts
 * username, password and an empty code to "user_login/". On success, goToHomePage stores the user,
 * opens the home screen and finishes this activity. The other links open the forgot-password or
 * register screens, or close this activity to return to code login.
 */
package com.dravalix.seaweed.module.loginregister;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.SpannableStringUtils;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

public class LoginByPasswordActivity extends BaseActivity {
    /**
     * Not cleared between attempts, but each login() overwrites all three keys, so no stale value
     * is sent.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(3);
    private EditText etMobile;
    private EditText etPwd;
    private TextView tvForgetPwd;
    private TextView tvPhoneLogin;
    private TextView tvLogin;
    private TextView tvRegister;
    private ImageButton ibWxLogin;
    private ImageButton ibQqLogin;
    private ImageButton ibBlogLogin;


    @Override
    protected int getLayoutId() {
        return R.layout.login_by_password_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        etMobile = findViewById(R.id.et_mobile);
        etPwd = findViewById(R.id.et_pwd);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        // The phone-login link uses the tv_pwd_login id from the layout.
        tvPhoneLogin = findViewById(R.id.tv_pwd_login);
        tvLogin = findViewById(R.id.tv_login);
        tvRegister = findViewById(R.id.tv_register);
        ibWxLogin = findViewById(R.id.ib_wx_login);
        ibQqLogin = findViewById(R.id.ib_qq_login);
        ibBlogLogin = findViewById(R.id.ib_blog_login);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        String s = getString(R.string.no_account_to_register);

        tvRegister.setText(SpannableStringUtils.getSpannableString(
                s, 6, s.length(), Color.parseColor("#197ABD")));
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Passes false so RegisterOrForgetPwdActivity opens in forgot-password mode.
        tvForgetPwd.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, RegisterOrForgetPwdActivity.class);
            intent.putExtra("register_or_forget_pwd", false);
            startActivity(intent);
            openActivityAnimation();
        });

        tvRegister.setOnClickListener(v -> {
            pageJump(RegisterOrForgetPwdActivity.class);
            openActivityAnimation();
        });

        // Switching to code login closes this screen through closeActivity instead of starting
        // another activity.
        tvPhoneLogin.setOnClickListener(v -> {
            // 验证码登录
            closeActivity();
        });

        tvLogin.setOnClickListener(v -> {
            login();
        });
    }

    private void login() {

        String mobile = etMobile.getText().toString().trim();
        if (checkMobile(mobile)) return;

        String pwd = etPwd.getText().toString().trim();
        if (checkPassword(pwd)) return;

        map.put("username", mobile);
        map.put("password", pwd);
        // Code goes out as an empty string, so the request always carries all three keys.
        map.put("code", "");

        Api.post("user_login/", TAG, map, new OnServerCallBack<HttpResult<UserInfoBean>,
                UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean data) {
                ToastUtils.showToast(mContext, "登陆成功");
                goToHomePage(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(mContext, msg);
                }
            }
        });
    }

    /**
     * Finishing after opening home keeps the back key from returning to this form.
     */
    private void goToHomePage(UserInfoBean data) {
        GlobalData.setUserInfoBean(data);
        RouteUtils.openHomeActivity(mContext);
        finish();
    }

    /**
     * 验证手机号
     */
    private boolean checkMobile(String phone) {
        // Returns true when invalid, and login() returns on true. Only emptiness and a length of
        // exactly 11 are checked.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "请输入手机号码");
            return true;
        }
        if (phone.length() != 11) {
            ToastUtils.showToast(mContext, "请输入11位手机号码");
            return true;
        }
        return false;
    }

    private boolean checkPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(mContext, "请输入密码");
            return true;
        }
        return false;
    }
}
