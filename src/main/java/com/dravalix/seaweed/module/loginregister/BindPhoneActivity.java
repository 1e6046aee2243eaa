/*
 * Binds a phone number to a third-party login and signs the user in. The caller passes a BindType
 * extra, read in initData, that names the platform and its id. The send button validates the
 * number, starts a one-second countdown that disables itself, and asks SendSMSUtils for a code.
 * The login button validates both fields and posts them, with the platform id, to the matching
 * endpoint; on success the returned user is stored globally and the home screen replaces this one.
 * onDestroy stops the countdown so it no longer touches the views.
 */
package com.dravalix.seaweed.module.loginregister;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.loginregister.model.BindType;
import com.dravalix.seaweed.module.loginregister.util.SendSMSUtils;
import com.dravalix.seaweed.utils.RouteUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 手机绑定的页面
 */
public class BindPhoneActivity extends BaseActivity {

    // ----------------keyActivity--------------
    public static final int KEY_BIND_WX = 0;
    /**
     * Compared against bindType.bindType in bind() to pick the request key and endpoint.
     */
    public static final int KEY_BIND_QQ = 1;
    public static final int KEY_BIND_WB = 2;

    //---------------控件定义------------------
    private ImageButton ibReturn;
    private EditText etMobile;
    private EditText etVerificationCode;
    private TextView tvSendMessage;
    private TextView tvLogin;

    //-------------变量定义-------------------
    private ArrayMap<Object, Object> map = new ArrayMap<>(3);
    private BindType bindType;


    @Override
    protected void initData() {
        super.initData();
        // The extra must be present, because bind() reads bindType without a null check.
        bindType = (BindType) getIntent().getSerializableExtra("BindType");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.bind_phone_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        etMobile = findViewById(R.id.et_mobile);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvSendMessage = findViewById(R.id.tv_send_message);
        tvLogin = findViewById(R.id.tv_login);

    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        tvSendMessage.setOnClickListener(v -> getVerificationCode());
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    //-------------------绑定方法-------------------------

    private void bind() {
        String mobile = etMobile.getText().toString().trim();
        String code = etVerificationCode.getText().toString().trim();

        // checkMobile and checkVerificationCode return true when the input is rejected, after
        // already showing a toast, so true here means stop.
        if (checkMobile(mobile)) {
            return;
        }

        if (checkVerificationCode(code)) {
            return;
        }

        map.put("mobile", mobile);
        map.put("code", code);

        // Only the two matched types set a url; any other bindType leaves it empty and the check
        // below sends no request.
        String url = "";
        if (bindType.bindType == KEY_BIND_WX) {
            map.put("unionid", bindType.id);
            url = "wx_login/";
        } else if (bindType.bindType == KEY_BIND_QQ) {
            map.put("openid", bindType.id);
            url = "qq_login/";
        }


        if (!TextUtils.isEmpty(url)) {
            Api.post(url, TAG, map, new OnServerCallBack<HttpResult<UserInfoBean>, UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean data) {
                    ToastUtils.showToast(mContext, "登陆成功");
                    // The user is stored before the home screen opens, so that screen can read the
                    // logged-in state; finish() then removes this page from the back stack.
                    GlobalData.setUserInfoBean(data);
                    RouteUtils.openHomeActivity(mContext);
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    // Failures with an empty message are silent, so the user sees nothing for
                    // them.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(mContext, message);
                    }
                }
            });
        }

    }

    //--------------获取验证码-----------------

    private void getVerificationCode() {
        String username = etMobile.getText().toString().trim();
        if (checkMobile(username)) {
            return;
        }

        // The countdown starts before the SMS result is known, so the button stays locked for the
        // full period even if sending fails.
        countDown();
        SendSMSUtils.newInstance(mContext).setOnDataCallBack(data -> ToastUtils.showToast(mContext, "验证码发送成功")).sendSMS(username, "login");
    }

    private Disposable disposable;

    private void countDown() {
        tvSendMessage.setEnabled(false);
        // intervalRange emits 0 to MAX_COUNT_TIME inclusive, the first immediately, then one per
        // second; with a limit of 60 the label runs from "重发60s" down to "重发0s" over 61 ticks
        // before completion restores the button. Disabling it stops a second tap from starting an
        // overlapping countdown while this one runs.
        disposable = Flowable.intervalRange(0, Constant.MAX_COUNT_TIME + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> tvSendMessage.setText("重发" + (Constant.MAX_COUNT_TIME - aLong) + "s"))
                .doOnComplete(() -> {
                    tvSendMessage.setEnabled(true);
                    tvSendMessage.setText("获取验证码");
                }).subscribe();
    }


    /**
     * 判断手机号码是否正确
     */
    private boolean checkMobile(String mobile) {
        // Only emptiness and an exact length of 11 characters are checked; the characters
        // themselves are not validated.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(mContext, "请输入手机号码");
            return true;
        }
        if (mobile.length() != 11) {
            ToastUtils.showToast(mContext, "请输入11位手机号码");
            return true;
        }
        return false;
    }

    /**
     * 判断验证码是否合法
     */
    private boolean checkVerificationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(mContext, "请输入验证码");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops further ticks from updating tvSendMessage after the activity is gone,
        // and nulling the field lets the subscription be collected.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
