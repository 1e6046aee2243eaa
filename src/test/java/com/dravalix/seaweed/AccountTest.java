/*
 * Robolectric tests that drive the real log-in screens by typing and clicking, then check toasts,
 * GlobalData, Hawk storage and started activities against the server's answers; SMS codes are read
 * back with server.smsCode. The helpers build on each other: register goes through the
 * code-sending flow, assertLoggedIn is the common end check for every log-in path, and bindPhone
 * and weChatAnswers play the third-party routes. Requests finish asynchronously, so results are
 * awaited with waitUntil rather than checked right after a click.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.loginregister.BindPhoneActivity;
import com.dravalix.seaweed.module.loginregister.LoginActivity;
import com.dravalix.seaweed.module.loginregister.LoginByPasswordActivity;
import com.dravalix.seaweed.module.loginregister.RegisterOrForgetPwdActivity;
import com.dravalix.seaweed.module.me.MeBasicInfoActivity;
import com.dravalix.seaweed.wxapi.WXEntryActivity;
import com.orhanobut.hawk.Hawk;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Sign-up, log-in in all its forms, binding a phone and log-out (jobs A3 to A11). */
public class AccountTest extends AppTest {

    private LoginActivity loginScreen() {
        // setup() runs create, start and resume, so views and listeners exist before the first
        // click.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void sendCode(Activity screen, String mobile) {
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.tv_send_message);
        // The success toast appears only after the server answers, so once it is seen the code can
        // be read with server.smsCode.
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void register(String mobile, String password) {
        click(loginScreen(), R.id.tv_register);
        Activity register = next();
        // The title check confirms that the screen which opened is in register mode.
        assertEquals("注册", ((TextView) register.findViewById(R.id.text)).getText().toString());
        sendCode(register, mobile);
        type(register, R.id.et_verification_code, server.smsCode(mobile));
        type(register, R.id.et_pwd, password);
        click(register, R.id.tv_register);
        // The register screen finishes itself on success, so isFinishing is the signal to read the
        // toast.
        waitUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the log-in to go through and checks the user is kept and Home opens. */
    private void assertLoggedIn(String mobile) {
        waitUntil(() -> GlobalData.userInfoBean != null);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, GlobalData.userInfoBean.getMobile());
        // The in-memory token must equal the token in the stored user, which proves the log-in was
        // persisted and not only held in GlobalData.
        assertEquals(GlobalData.TOKEN, ((UserInfoBean) Hawk.get(Constant.KEY_USER_INFO)).token);
        assertNotNull(nextStarted(HomeActivity.class));
    }

    @Test
    public void smsCodeCountsDownAndAWrongMobileIsRefused() {
        // A TestScheduler replaces the computation scheduler so the 60 s countdown runs on virtual
        // time. The reset in finally gives later tests the real schedulers back.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            LoginActivity login = loginScreen();
            // Seven digits fail the local 11-digit check, so the toast is there without waiting
            // for any request.
            type(login, R.id.et_mobile, "1380000");
            click(login, R.id.tv_send_message);
            assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

            String mobile = newMobile();
            sendCode(login, mobile);
            assertNotNull(server.smsCode(mobile));
            TextView send = login.findViewById(R.id.tv_send_message);
            // triggerActions runs the countdown's first tick at virtual time zero, which shows
            // 重发60s and disables the button.
            clock.triggerActions();
            waitUntil(() -> send.getText().toString().equals("重发60s"));
            assertFalse(send.isEnabled());
            // After 60 virtual seconds the countdown is over; the button reads 获取验证码 and is
            // enabled again.
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            waitUntil(() -> send.getText().toString().equals("获取验证码"));
            assertTrue(send.isEnabled());

            // leaving code mode during a countdown stops it and gives the button back
            click(login, R.id.tv_send_message);
            clock.triggerActions();
            waitUntil(() -> !send.isEnabled());
            // Two taps switch to password mode and back; the switch must cancel the countdown
            // started just before.
            click(login, R.id.tv_pwd_login);
            click(login, R.id.tv_pwd_login);
            assertTrue(send.isEnabled());
            assertEquals("获取验证码", send.getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void registerThenLogInByCode() {
        String mobile = newMobile();
        register(mobile, "secret1");
        LoginActivity login = loginScreen();
        sendCode(login, mobile);
        type(login, R.id.et_verification_code, server.smsCode(mobile));
        click(login, R.id.tv_login);
        assertLoggedIn(mobile);
    }

    @Test
    public void logInRefusesEmptyFieldsWrongCodeAndUnknownUser() {
        LoginActivity login = loginScreen();
        String mobile = newMobile();
        type(login, R.id.et_mobile, mobile);
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // The mobile is not registered yet, so the server refuses it whatever code is typed.
        type(login, R.id.et_verification_code, "000000");
        click(login, R.id.tv_login);
        waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        register(mobile, "secret1");
        sendCode(login, mobile);
        // Picks a code that surely differs from the real one: a real 000000 gives 111111, anything
        // else gives 000000.
        String wrong = server.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(login, R.id.et_verification_code, wrong);
        click(login, R.id.tv_login);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No failed attempt may leave a user in GlobalData.
        assertNull(GlobalData.userInfoBean);
    }

    @Test
    public void logInByPasswordOnBothScreens() {
        String mobile = newMobile();
        register(mobile, "secret1");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_pwd_login);
        assertEquals("密码登录", ((TextView) login.findViewById(R.id.text)).getText().toString());
        type(login, R.id.et_mobile, mobile);
        click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "wrong-one");
        click(login, R.id.tv_login);
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        assertLoggedIn(mobile);

        // The stored user is cleared so the second screen logs in from scratch with the same
        // account.
        GlobalData.deleteAllUserInfo();
        LoginByPasswordActivity other = Robolectric.buildActivity(LoginByPasswordActivity.class).setup().get();
        type(other, R.id.et_mobile, mobile);
        type(other, R.id.et_pwd, "secret1");
        click(other, R.id.tv_login);
        assertLoggedIn(mobile);
        // LoginByPasswordActivity finishes itself after a successful log-in.
        assertTrue(other.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String mobile = newMobile();
        register(mobile, "secret1");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_pwd_login);
        click(login, R.id.tv_forget_pwd);
        RegisterOrForgetPwdActivity reset = next();
        assertEquals("忘记密码", ((TextView) reset.findViewById(R.id.text)).getText().toString());
        sendCode(reset, mobile);
        type(reset, R.id.et_verification_code, server.smsCode(mobile));
        type(reset, R.id.et_pwd, "secret2");
        click(reset, R.id.tv_register);
        waitUntil(reset::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // The first log-in screen is still open and is reused after the reset screen finishes.
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.tv_login);
        assertLoggedIn(mobile);
    }

    /** The bind dialog of a third-party log-in with no phone yet: bind a new mobile. */
    private void bindPhone(String mobile) {
        // A third-party log-in for an account that has no phone answers with this dialog; its
        // positive button leads to BindPhoneActivity.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请绑定手机号！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The bind screen starts only after the server answers, so the start is awaited before
        // next() takes it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next();
        sendCode(bind, mobile);
        type(bind, R.id.et_verification_code, server.smsCode(mobile));
        click(bind, R.id.tv_login);
        assertLoggedIn(mobile);
    }

    /** Plays WeChat: the app's WXEntryActivity receives a log-in answer carrying the code. */
    private void weChatAnswers(String code) throws Exception {
        // The SendAuth response is written into a Bundle, and the extra keys make the intent
        // appear to come from the WeChat package. The checksum comes from an SDK method called
        // reflectively with those same values.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(app(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                        .getMethod("a", String.class, int.class, String.class).invoke(null, null, 0, "com.tencent.mm"));
        // Building the activity runs onCreate, which hands the intent to the SDK so the code is
        // posted as "wx_login".
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void weChatLogInBindsAPhoneOnceThenLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.ib_wx_login);
        // With no WeChat package installed the tap ends in this toast.
        assertEquals("你还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the app treat WeChat as installed.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        click(login, R.id.ib_wx_login);
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request goes to the WeChat package, carrying the SDK's command type extra.
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        String code = "wx-" + newMobile();
        weChatAnswers(code);
        String mobile = newMobile();
        bindPhone(mobile);

        // After the stored user is cleared, the same code must log straight in as the mobile bound
        // the first time.
        GlobalData.deleteAllUserInfo();
        weChatAnswers(code);
        assertLoggedIn(mobile);
    }

    @Test
    public void qqLogInBindsAPhoneOnceThenLogsIn() {
        LoginActivity login = loginScreen();
        // The QQ button reaches the bind dialog here with no client installed in the test.
        click(login, R.id.ib_qq_login);
        String mobile = newMobile();
        bindPhone(mobile);

        GlobalData.deleteAllUserInfo();
        login = loginScreen();
        click(login, R.id.ib_qq_login);
        assertLoggedIn(mobile);
    }

    @Test
    public void logOutFromTheProfile() {
        signIn(newMobile());
        MeBasicInfoActivity profile = Robolectric.buildActivity(MeBasicInfoActivity.class).setup().get();
        click(profile, R.id.tv_logout);
        // The confirm button of the log-out dialog carries out the log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.syt_dialog_submit).performClick();
        assertNull(Hawk.get(Constant.KEY_USER_INFO));
        // Log-out leaves the token as an empty string, not null.
        assertEquals("", GlobalData.TOKEN);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags together clear the old task, so Back cannot lead back to signed-in screens.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anExpiredTokenLogsOut() {
        String mobile = signIn(newMobile()).getMobile();
        // A second log-in for the same account is posted directly to the server so the token the
        // app holds stops being the current one. The next app request is then expected to be
        // refused.
        post("user_login/", "{\"username\":\"" + mobile + "\",\"password\":\"secret1\"}");
        // Any request with the token will do. Both callbacks are empty because the log-out must
        // come from the network layer, not from the caller.
        Api.get("users/" + GlobalData.UUID, "t", null, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        waitUntil(() -> GlobalData.userInfoBean == null);
        assertNull(Hawk.get(Constant.KEY_USER_INFO));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
