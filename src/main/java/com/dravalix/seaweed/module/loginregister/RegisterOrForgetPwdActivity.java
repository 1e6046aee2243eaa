/*
 * Serves both account registration and password reset, choosing the mode from a boolean intent
 * extra that defaults to register. The mode fixes the endpoint, success toast, verification-code
 * type and labels. The send button checks the phone number, starts a countdown and asks
 * SendSMSUtils for a code. The submit button checks phone, code and password, posts them to the
 * chosen endpoint and closes the screen on success. The countdown subscription is disposed in
 * onDestroy.
 */
package com.dravalix.seaweed.module.loginregister;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.config.Constant;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.loginregister.model.LoginRegisterConstant;
import com.dravalix.seaweed.module.loginregister.util.SendSMSUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RegisterOrForgetPwdActivity extends BaseActivity {

    private TextView text;
    private EditText etMobile;
    private EditText etVerificationCode;
    private TextView tvSendMessage;
    private EditText etPwd;
    private TextView tvRegister;
    /**
     * Endpoint path and success toast text, both filled in by updateViewState according to the
     * mode.
     */
    private String url = "";
    private String successTips = "";
    /**
     * Countdown subscription kept so onDestroy can stop it.
     */
    private Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.register_or_forget_pwd_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // When the extra is absent the default true selects register mode.
        register_or_forget_pwd = getIntent().getBooleanExtra(LoginRegisterConstant.REGISTER_OR_FORGET_PWD, true);
    }

    @Override
    protected void initView() {
        super.initView();
        text = (TextView) findViewById(R.id.text);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        tvSendMessage = (TextView) findViewById(R.id.tv_send_message);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvRegister = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvSendMessage.setOnClickListener(v -> getVerificationCode());
        tvRegister.setOnClickListener(v -> register());
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        updateViewState();
    }

    /**
     * Reads the flag set in initData, so it must run after it; the url, successTips and
     * obtain_type it sets are what register and getVerificationCode later send.
     */
    private void updateViewState() {
        if (register_or_forget_pwd) {
            url = "user_register/";
            successTips = "注册成功";
            obtain_type = LoginRegisterConstant.GET_VERIFY_CODE_REGISTER;
            text.setText("注册");
            tvRegister.setText("注册");
        } else {
            url = "reset_password/";
            successTips = "修改密码成功";
            obtain_type = LoginRegisterConstant.GET_VERIFY_CODE_RESET_PASSWORD;
            text.setText("忘记密码");
            tvRegister.setText("确定");
        }
    }

    private String obtain_type = "";
    private boolean register_or_forget_pwd = true;
    /**
     * One map reused for every submit; each submit overwrites the same three keys, so no value
     * from an earlier attempt is left behind.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(3);

    /**
     * Validation stops at the first invalid field, so at most one toast appears; inputs are
     * trimmed, so input made only of spaces counts as empty.
     */
    private void register() {
        String mobile = etMobile.getText().toString().trim();
        if (checkMobile(mobile)) return;
        String verificationCode = etVerificationCode.getText().toString().trim();
        if (checkVerificationCode(verificationCode)) return;
        String password = etPwd.getText().toString().trim();
        if (checkPassword(password)) return;
        map.put("username", mobile);
        map.put("password", password);
        map.put("code", verificationCode);
        Api.post(url, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.showToast(mContext, successTips);
                closeActivity();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure with an empty message shows nothing.
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showToast(mContext, msg);
            }
        });
    }

    private void getVerificationCode() {
        String mobile = etMobile.getText().toString().trim();
        if (checkMobile(mobile)) return;
        // The countdown starts before the request and runs whatever the SMS result is, so the
        // button stays disabled for the whole period.
        countDown();
        SendSMSUtils.newInstance(mContext).setOnDataCallBack(data -> ToastUtils.showToast(mContext, "验证码发送成功")).sendSMS(mobile, obtain_type);
    }

    // Disables the send button and shows a per-second countdown until it can be used again
    private void countDown() {
        tvSendMessage.setEnabled(false);
        // intervalRange emits 0 through MAX_COUNT_TIME, the first at once and then one per second,
        // so the label counts down to 0s; with a count of 3 it shows 3s, 2s, 1s, 0s over three
        // seconds, then completes and re-enables the button.
        disposable = Flowable.intervalRange(0, Constant.MAX_COUNT_TIME + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> tvSendMessage.setText("重发" + (Constant.MAX_COUNT_TIME - aLong) + "s"))
                .doOnComplete(() -> {
                    tvSendMessage.setEnabled(true);
                    tvSendMessage.setText("获取验证码");
                })
                .subscribe();
    }

    // The check methods return true when the input is invalid
    private boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(mContext, "请输入手机号码");
            return true;
        }
        // The trimmed length must be exactly 11, so 10 or 12 characters are rejected; the
        // characters themselves are not checked.
        if (mobile.length() != 11) {
            ToastUtils.showToast(mContext, "请输入11位手机号码");
            return true;
        }
        return false;
    }

    private boolean checkVerificationCode(String verificationCode) {
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtils.showToast(mContext, "请输入验证码");
            return true;
        }
        return false;
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(mContext, "请输入密码");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the interval keeps its callbacks from touching this screen's views after it is
        // destroyed.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
