/*
 * Stand-in for the app's REST backend: accounts (SMS codes, register, log-in by code or
 * password, reset password, WeChat / QQ log-in and phone binding) and a stand-in of WeChat's
 * sign-in token service.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import backend.Server.ApiError;
import backend.Server.Raw;
import backend.Server.Req;
import backend.Store.User;

import static backend.Server.m;

class Accounts {
    static void routes(Server s) {
        s.pub("POST verify_code/", Accounts::verifyCode);
        s.pub("POST user_register/", Accounts::register);
        s.pub("POST reset_password/", Accounts::resetPassword);
        s.pub("POST user_login/", Accounts::login);
        s.pub("POST wx_login/", r -> thirdLogin(r, "unionid"));
        s.pub("POST qq_login/", r -> thirdLogin(r, "openid"));
        s.pub("GET sns/oauth2/access_token", Accounts::weixinToken);
    }

    static String mobile(String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        return mobile;
    }

    static Object verifyCode(Req r) {
        Store st = r.store;
        String mobile = mobile(r.s("mobile"));
        String type = r.s("obtain_type");
        if (type.equals("register") && st.byMobile(mobile) != null) {
            throw new ApiError(400, "该手机号已注册");
        } else if (type.equals("reset_password") && st.byMobile(mobile) == null) {
            throw new ApiError(400, "该手机号未注册");
        } else if (!type.equals("login") && !type.equals("register") && !type.equals("reset_password")) {
            throw new ApiError(400, "验证码类型错误");
        }
        String code = String.format("%06d", st.random.nextInt(1000000));
        st.codes.put(mobile, code);
        st.lastSms.put(mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        r.msg = "验证码发送成功";
        return null;
    }

    static Object register(Req r) {
        Store st = r.store;
        String mobile = mobile(r.s("username"));
        if (st.byMobile(mobile) != null) {
            throw new ApiError(400, "该手机号已注册");
        }
        String password = password(r);
        st.checkCode(mobile, r.s("code"));
        st.newUser(mobile).password = password;
        r.msg = "注册成功";
        return null;
    }

    static Object resetPassword(Req r) {
        Store st = r.store;
        User u = st.byMobile(r.s("username"));
        if (u == null) {
            throw new ApiError(400, "该手机号未注册");
        }
        String password = password(r);
        st.checkCode(u.mobile, r.s("code"));
        u.password = password;
        r.msg = "修改密码成功";
        return null;
    }

    static String password(Req r) {
        String password = r.s("password");
        if (password.length() < 6) {
            throw new ApiError(400, "密码不能少于6位");
        }
        return password;
    }

    /** {username, password} (a non-empty password) or {username, code}. */
    static Object login(Req r) {
        Store st = r.store;
        User u = st.byMobile(r.s("username"));
        if (u == null) {
            throw new ApiError(400, "该手机号未注册");
        }
        if (!r.s("password").isEmpty()) {
            if (!r.s("password").equals(u.password)) {
                throw new ApiError(400, "密码错误");
            }
        } else {
            st.checkCode(u.mobile, r.s("code"));
        }
        return session(r, u);
    }

    /** {unionid|openid}: log in the bound user, or -2; {mobile, code, unionid|openid}: bind and log in. */
    static Object thirdLogin(Req r, String field) {
        Store st = r.store;
        String id = r.s(field);
        if (id.isEmpty()) {
            throw new ApiError(400, "缺少" + field);
        }
        User bound = null;
        for (User u : st.users.values()) {
            if (id.equals(field.equals("unionid") ? u.unionid : u.openid)) {
                bound = u;
            }
        }
        if (r.s("mobile").isEmpty()) {
            if (bound == null) {
                throw new ApiError(-2, "请绑定手机号");
            }
            return session(r, bound);
        }
        String mobile = mobile(r.s("mobile"));
        User u = st.byMobile(mobile);
        if (bound != null && bound != u) {
            throw new ApiError(400, "该账号已绑定其他手机号");
        }
        st.checkCode(mobile, r.s("code"));
        if (u == null) {
            u = st.newUser(mobile);
        }
        if (field.equals("unionid")) {
            u.unionid = id;
        } else {
            u.openid = id;
        }
        return session(r, u);
    }

    /** UserInfoBean with a new token. */
    static Object session(Req r, User u) {
        r.msg = "登录成功";
        String token = r.store.login(u);
        return m("uuid", u.uuid, "token", token, "mobile", u.mobile, "userBean", r.store.userBean(u, u));
    }

    /** WeChat's raw token answer; ids are derived from appid + code. */
    static Object weixinToken(Req r) throws Exception {
        // WeChat's endpoint also checks the app secret and grant_type, and it accepts each code
        // only once. This reads neither, and it gives the same tokens and ids every time the same
        // appid and code come in.
        String code = r.q("code");
        Object out;
        if (code.isEmpty()) {
            out = m("errcode", 40029, "errmsg", "invalid code");
        } else {
            String h = sha(r.q("appid") + ":" + code);
            out = m("access_token", "at" + h.substring(0, 30), "expires_in", 7200, "refresh_token", "rt" + h.substring(30, 60),
                    "openid", "o" + h.substring(0, 27), "scope", "snsapi_userinfo", "unionid", "u" + h.substring(32, 59));
        }
        return new Raw(200, "application/json; charset=utf-8", Server.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    static String sha(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
