package com.dravalix.seaweed;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.module.loginregister.LoginActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.orhanobut.hawk.Hawk;

/**
 * @FileName SplashActivity
 */
public class SplashActivity extends BaseActivity {


    private RoutingBean routingBean;
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        ScreenUtils.fullScreenHasStatusBar(this);
        return R.layout.splash_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        Uri data = getIntent().getData();
        // A route is built only when both id and type are present and id is all digits. Otherwise
        // routingBean stays null.
        if (data != null) {
            String id = data.getQueryParameter("id");
            String type = data.getQueryParameter("type");
            try {
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                    // A digits-only id too large for int makes parseInt throw. The catch keeps
                    // startup going, with no route.
                    if (TextUtils.isDigitsOnly(id)) {
                        routingBean = new RoutingBean();
                        routingBean.type = type;
                        routingBean.id = Integer.parseInt(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                routingBean = null;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // After 2000 ms, stored user info decides between login and home. finish removes the
        // splash from the back stack. A splash left earlier (back) opens neither.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Hawk.get(Constant.KEY_USER_INFO) == null){
                    pageJump(LoginActivity.class);
                }else {
                    RouteUtils.openHomeActivity(mContext,routingBean);
                }
                openActivityAnimation();
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
