/*
 * Runs the sign-in screen, which logs a user in by phone plus SMS code, by phone plus password, or
 * through WeChat or QQ authorization. The isCodeLogin flag decides which input row is shown and
 * which field login() sends. The shared map is cleared and refilled for each request. The WeChat
 * and QQ flows first get a platform id and pass it to loginInMyApp: a unionid from the WeChat
 * token exchange, or an openid from the QQ callback. Every successful path ends in loginSuccess,
 * and onDestroy releases both the countdown subscription and the EventBus registration made in
 * onStart.
 */
package com.dravalix.seaweed.module.loginregister;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.WeiXinLoginBean;
import com.dravalix.common.callback.SelfWbAuthListener;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.SpannableStringUtils;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.loginregister.model.BindType;
import com.dravalix.seaweed.module.loginregister.util.SendSMSUtils;
import com.dravalix.seaweed.utils.RouteUtils;
import com.dravalix.seaweed.yrouterannotation.Route;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Reachable through the router key "router_login". It implements IUiListener so the activity
 * itself receives the QQ login result in onComplete, onError and onCancel.
 */
@Route(value = "router_login")
public class LoginActivity extends BaseActivity implements IUiListener {

    /**
     * Request body reused by every login call. Each builder clears it first, so keys from an
     * earlier attempt, such as "password" after a switch to code login, are not sent again.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(3);
    private EditText etMobile;
    private LinearLayout llVerificationCode;
    private EditText etVerificationCode;
    private TextView tvSendMessage;
    private EditText etPwd;
    private TextView tvForgetPwd;
    private TextView tvPwdLogin;
    private TextView tvLogin;
    private TextView tvRegister;
    /**
     * Subscription of the running SMS resend countdown. It is null until the first code request
     * and is kept so a mode switch or onDestroy can stop it.
     */
    private Disposable disposable;
    /**
     * True in SMS-code mode, which is the initial state, and false in password mode. Both login()
     * and the back key branch on it.
     */
    private boolean isCodeLogin = true;
    private TextView text;
    private IWXAPI mWxap;
    private Tencent tencent;
    private String token, expires_in;
    private SsoHandler ssoHandler;
    private ImageButton ibWxLogin;
    private ImageButton ibQqLogin;
    private ImageButton ibBlogLogin;
    private String uniqueCode;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        text = findViewById(R.id.text);
        etMobile = findViewById(R.id.et_mobile);
        llVerificationCode = findViewById(R.id.ll_verification_code);
        etVerificationCode = findViewById(R.id.et_verification_code);
        tvSendMessage = findViewById(R.id.tv_send_message);
        etPwd = findViewById(R.id.et_pwd);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvPwdLogin = findViewById(R.id.tv_pwd_login);
        tvLogin = findViewById(R.id.tv_login);
        tvRegister = findViewById(R.id.tv_register);
        ibWxLogin = findViewById(R.id.ib_wx_login);
        ibQqLogin = findViewById(R.id.ib_qq_login);
        ibBlogLogin = findViewById(R.id.ib_blog_login);

    }

    /**
     * In password mode the back key switches to code mode and consumes the event. Only a press in
     * code mode reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !isCodeLogin) {
            isCodeLogin = true;
            showCodeLoginOrPwdLoginState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvSendMessage.setOnClickListener(v -> {
            // 获取验证码
            getVerificationCode();
        });

        tvLogin.setOnClickListener(v -> {
            // 登陆
            login();
        });

        tvPwdLogin.setOnClickListener(v -> {

            isCodeLogin = !isCodeLogin;

            showCodeLoginOrPwdLoginState();
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterOrForgetPwdActivity(false);
            }
        });

        tvRegister.setOnClickListener(v -> {

            openRegisterOrForgetPwdActivity(true);
        });

        ibQqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLogin();
            }
        });

        ibWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });

        ibBlogLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(mContext, "功能还未开放，敬请期待");
            }
        });
    }

    /**
     * Opens the shared register/forgot-password screen, passing true for registration or false for
     * recovery under the "register_or_forget_pwd" extra.
     */
    private void openRegisterOrForgetPwdActivity(boolean isRegister) {
        Intent intent = new Intent(mContext, RegisterOrForgetPwdActivity.class);
        intent.putExtra("register_or_forget_pwd", isRegister);
        startActivity(intent);
        openActivityAnimation();
    }

    /**
     * Applies isCodeLogin to the views. Code mode shows the code row and hides the password field
     * and the forgot link; password mode does the reverse. The toggle label always names the other
     * mode.
     */
    private void showCodeLoginOrPwdLoginState() {
        if (isCodeLogin) {
            text.setText("手机登录");
            llVerificationCode.setVisibility(View.VISIBLE);
            tvForgetPwd.setVisibility(View.GONE);
            tvPwdLogin.setText("密码登录");
            etPwd.setVisibility(View.GONE);
        } else {
            text.setText("密码登录");
            llVerificationCode.setVisibility(View.GONE);
            tvForgetPwd.setVisibility(View.VISIBLE);
            etPwd.setVisibility(View.VISIBLE);
            tvPwdLogin.setText("手机登录");
            // Leaving code mode stops a running countdown and restores the send button, so it
            // works at once if the user switches back.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                tvSendMessage.setText("获取验证码");
                tvSendMessage.setEnabled(true);
            }
        }
    }

    /**
     * Starts Weibo authorization through a lazily created SsoHandler, with a SelfWbAuthListener
     * receiving the result.
     */
    private void wbLogin() {
        if (ssoHandler == null) {
            ssoHandler = new SsoHandler(LoginActivity.this);
        }
        ssoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * Takes the WeChat authorization code from an EventBus event tagged "wx_login", with the code
     * as data, on the main thread. Other tags are ignored. event.tag must be non-null because
     * equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null && event.tag.equals("wx_login")) {
            String code = (String) event.data;
            applyWeiXinData(code);
        }
    }

    /**
     * Creates and registers the WeChat API once, and stops with a toast if the WeChat app is
     * missing. It then requests the snsapi_userinfo scope. This class picks up the resulting code
     * only through the "wx_login" event in onBackInfo.
     */
    private void wxLogin() {
        if (mWxap == null) {
            mWxap = WXAPIFactory.createWXAPI(LoginActivity.this, Constant.WX_APP_ID, false);
            mWxap.registerApp(Constant.WX_APP_ID);
        }
        boolean isWXAppInstalled = mWxap.isWXAppInstalled();
        if (!isWXAppInstalled) {
            Toast.makeText(this.mContext, "你还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        req.transaction = "weixinLoginAuth";
        mWxap.sendReq(req);
    }

    /**
     * Exchanges the code for account data with a GET to WEIXIN_URL that carries the app id, the
     * secret, the code and grant_type=authorization_code. Only a body with a non-empty unionid
     * goes on to loginInMyApp; anything else shows a failure toast.
     */
    private void applyWeiXinData(String code) {
        String requestUrl = HttpUrlList.WEIXIN_URL + "?appid=" + Constant.WX_APP_ID +
                "&secret=" + Constant.WX_APP_SECRET + "&code=" + code +
                "&grant_type=authorization_code";

        OkGo.<WeiXinLoginBean>get(requestUrl)
                .tag(TAG)
                .execute(new AbsCallback<WeiXinLoginBean>() {
                    @Override
                    public void onSuccess(Response<WeiXinLoginBean> response) {
                        WeiXinLoginBean mWeiXinLoginBean = response.body();
                        if (mWeiXinLoginBean != null &&
                                !TextUtils.isEmpty(mWeiXinLoginBean.unionid)) {
                            map.clear();
                            // 0 = 微信
                            loginInMyApp(mWeiXinLoginBean.unionid, BindPhoneActivity.KEY_BIND_WX);
                        } else {
                            ToastUtils.showToast(mContext, "登录失败");
                        }
                    }

                    @Override
                    public WeiXinLoginBean convertResponse(okhttp3.Response response) throws Throwable {
                        return new Gson().fromJson(response.body().string(), WeiXinLoginBean.class);
                    }
                });
    }

    /**
     * onStart runs on every return to the foreground, so registration is guarded against doubling.
     * Unregistering happens only in onDestroy, which keeps the subscription alive while the
     * activity is stopped behind the WeChat app.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Creates the Tencent client once with the application context, then starts QQ login for scope
     * "all" with this activity as listener. The result comes back through onActivityResult.
     */
    private void qqLogin() {
        if (tencent == null) {
            tencent = Tencent.createInstance(Constant.QQ_APP_ID,
                    getApplicationContext());
        }
        // A valid existing session is logged out first, so each tap starts from a logged-out
        // state.
        if (tencent.isSessionValid()) {
            tencent.logout(LoginActivity.this);
        }

        tencent.login(LoginActivity.this, "all", LoginActivity.this);
    }

    /**
     * A null response is dropped silently and an empty JSON object counts as failure. The cast
     * expects the QQ SDK to deliver a JSONObject.
     */
    @Override
    public void onComplete(Object response) {
        if (null == response) {
            return;
        }
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            ToastUtils.showToast(mContext, "登录失败");
            return;
        }

        doComplete(jsonResponse);
    }

    /**
     * optString gives an empty string when "openid" is missing, so that case shows the failure
     * toast rather than throwing.
     */
    private void doComplete(@NonNull JSONObject values) {
        try {
            String openId = values.optString("openid");
            if (!TextUtils.isEmpty(openId)) {
                // 1 = QQ
                loginInMyApp(openId, BindPhoneActivity.KEY_BIND_QQ);
            } else {
                ToastUtils.showToast(mContext, "登录失败");
            }
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "登录失败");
        }
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtils.showToast(mContext, "登录失败" + uiError.errorCode);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(mContext, "取消登录");
    }

    /**
     * Passes every activity result to the Tencent SDK, which routes QQ login results to this
     * listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    /**
     * Colors the no_account_to_register text from index 6 to its end in #197ABD. The resource must
     * therefore be at least 6 characters long.
     */
    @Override
    protected void setViewData() {
        super.setViewData();
        String s = getString(R.string.no_account_to_register);

        tvRegister.setText(SpannableStringUtils.getSpannableString(
                s, 6, s.length(), Color.parseColor("#197ABD")));
    }

    /**
     * QQ posts the openid to "qq_login/" and WeChat posts the unionid to "wx_login/". Error code
     * -2 means the id has no bound phone and leads to the binding prompt. Other failures show the
     * server message, if there is one.
     */
    private void loginInMyApp(final String id, final int bindType) {
        map.clear();
        String loginUrl = "";
        if (bindType == BindPhoneActivity.KEY_BIND_QQ) {
            loginUrl = "qq_login/";
            map.put("openid", id);
        } else if (bindType == BindPhoneActivity.KEY_BIND_WX) {
            loginUrl = "wx_login/";
            map.put("unionid", id);
        }

        // Any other bindType leaves the endpoint empty, and no request is sent.
        if (TextUtils.isEmpty(loginUrl)) return;

        Api.post(loginUrl, TAG, map, new OnServerCallBack<HttpResult<UserInfoBean>,
                UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean data) {
                loginSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode == -2) {
                    // 没绑定，去绑定页面
                    goToBindActivity(id, bindType);
                } else if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(mContext, msg);
                }
            }
        });
    }

    /**
     * Cancel only closes the dialog. The positive button opens BindPhoneActivity with a BindType
     * extra holding the platform id and type.
     */
    private void goToBindActivity(final String id, final int bindType) {
        new AlertDialog.Builder(mContext)
                .setMessage("请绑定手机号！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                BindType bType = new BindType();
                bType.id = id;
                bType.bindType = bindType;
                intent.putExtra("BindType", bType);
                startActivity(intent);
                openActivityAnimation();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Any failed check shows its own toast and returns before the request. Code mode sends
     * username and code; password mode sends username and password.
     */
    private void login() {
        map.clear();
        String mobile = etMobile.getText().toString().trim();
        if (checkMobile(mobile)) return;

        if (isCodeLogin) {
            String code = etVerificationCode.getText().toString().trim();
            if (checkVerificationCode(code)) return;
            map.put("code", code);
        } else {
            String pwd = etPwd.getText().toString().trim();
            if (checkPassword(pwd)) return;
            map.put("password", pwd);
        }

        map.put("username", mobile);

        Api.post("user_login/", TAG, map, new OnServerCallBack<HttpResult<UserInfoBean>,
                UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean data) {
                loginSuccess(data);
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
     * Stores the user in GlobalData and opens home. It then finishes, so back does not return to
     * the login form.
     */
    private void loginSuccess(@NonNull UserInfoBean data) {
        ToastUtils.showToast(mContext, "登陆成功");

        GlobalData.setUserInfoBean(data);

        RouteUtils.openHomeActivity(mContext);
        finish();
    }

    private void getVerificationCode() {
        String mobile = etMobile.getText().toString().trim();
        if (checkMobile(mobile)) return;

        // The countdown starts before the SMS request and regardless of its outcome, which blocks
        // repeated taps at once. Only the data callback shows the sent toast.
        countDown();

        SendSMSUtils.newInstance(mContext)
                .setOnDataCallBack(data -> ToastUtils.showToast(mContext, "验证码发送成功"))
                .sendSMS(mobile, "login");
    }

    /**
     * 倒计时
     */
    private void countDown() {
        tvSendMessage.setEnabled(false);
        // Emits 0 to MAX_COUNT_TIME, the first value at once and then one per second, and shows
        // MAX_COUNT_TIME minus the value. With a limit of 3 the label reads 3s, 2s, 1s and 0s at
        // seconds 0 to 3. Completion then re-enables the button.
        disposable = Flowable.intervalRange(0, Constant.MAX_COUNT_TIME + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> tvSendMessage.setText("重发" + (Constant.MAX_COUNT_TIME - aLong) + "s"))
                .doOnComplete(() -> {
                    tvSendMessage.setEnabled(true);
                    tvSendMessage.setText("获取验证码");
                })
                .subscribe();
    }

    /**
     * 验证手机号
     */
    private boolean checkMobile(String phone) {
        // Returns true when the number is invalid, and callers return on true. Only emptiness and
        // a length of exactly 11 are checked, not the characters.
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

    /**
     * 验证验证码
     */
    private boolean checkVerificationCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(mContext, "请输入验证码");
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

    /**
     * Disposing stops countdown callbacks from touching views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
