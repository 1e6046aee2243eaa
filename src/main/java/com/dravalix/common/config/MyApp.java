package com.dravalix.common.config;

import android.app.Application;
import android.content.Context;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.network.Api;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.seaweed.yrouterapi.YRouter;
import com.lzy.okgo.OkGo;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the app's parts before any screen: storage, network, database, the saved user and push.
 */
public class MyApp extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Hawk.init(this).build();
        Logger.addLogAdapter(new AndroidLogAdapter());
        OkGo.getInstance().init(this);
        Api.getApi(this);
        DBManager.getInstance(this);
        GlobalData.init(this);
        JPushInterface.init(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The server answered 1001: the login has expired, so the user is logged out and sent to log in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(MessageEvent event) {
        if (Constant.KEY_LOGIN_OUT.equals(event.tag) && Hawk.contains(Constant.KEY_USER_INFO)) {
            GlobalData.deleteAllUserInfo();
            YRouter.getInstance().action("router_login").with(this).navigation();
        }
    }
}
