/*
 * Hosts a five-tab home screen whose CommonTabLayout receives the tab entities, the container and
 * the fragment list, and switches fragments itself. initData pairs resource titles with selected
 * and unselected icons and builds the fragments in the same order. setViewData binds both lists to
 * the layout, then starts location, opens any routed detail page, shows the first-launch topic
 * page and registers the push alias. currentTab only mirrors the layout's selection so that it can
 * be saved, restored and set from a new intent.
 */
package com.dravalix.seaweed.module.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.TabEntity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.MyApp;
import com.dravalix.common.map.MapUtils;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.information.fragment.InformationHomeFragment;
import com.dravalix.seaweed.module.journal.fragment.HomeJournalFragment;
import com.dravalix.seaweed.module.me.HomeMeFragment;
import com.dravalix.seaweed.module.privilege.HomePrivilege2Fragment;
import com.dravalix.seaweed.module.questions.TopicConversationActivity;
import com.dravalix.seaweed.module.questions.fragment.HomeQuestionsFragment;
import com.dravalix.seaweed.receiver.TagAliasOperatorHelper;
import com.dravalix.seaweed.utils.RouteUtils;
import com.dravalix.seaweed.yrouterannotation.Route;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

@Route(value = "router_app_home")
public class HomeActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    /**
     * Order must match mTabEntities: tab i shows fragment i.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private RoutingBean routingBean;
    private boolean firstIntoApp;
    /**
     * The same instance as the first element of mFragments.
     */
    private InformationHomeFragment informationHomeFragment;

    /**
     * 未选中Tab的图标
     */
    private int[] mIconUnselectIds = {
            R.mipmap.home_tab_unselected, R.mipmap.home_journal_tab_unselected, R.mipmap.home_privilege_tab_unselected,
            R.mipmap.home_questions_answers_tab_unselected, R.mipmap.home_me_tab_unselected};
    /**
     * 选中Tab的图标
     */
    private int[] mIconSelectIds = {
            R.mipmap.home_tab_selected, R.mipmap.home_journal_tab_selected, R.mipmap.home_privilege_tab_selected,
            R.mipmap.home_questions_answers_tab_selected, R.mipmap.home_me_tab_selected};

    private int currentTab = 0;

    @Override
    protected int getLayoutId() {
        //全屏，保留状态栏
        ScreenUtils.fullScreenHasStatusBar(this);
        return R.layout.home_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        routingBean = (RoutingBean) getIntent().getSerializableExtra("RoutingBean");

        // The titles array needs at least as many entries as mIconSelectIds (5), or titles[i]
        // throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.home_tab_string);
        for (int i = 0; i < mIconSelectIds.length; i++) {
            mTabEntities.add(new TabEntity(titles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        informationHomeFragment = InformationHomeFragment.newInstance();
        mFragments.add(informationHomeFragment);
        mFragments.add(HomeJournalFragment.newInstance());
        mFragments.add(HomePrivilege2Fragment.newInstance());
        mFragments.add(HomeQuestionsFragment.newInstance());
        mFragments.add(HomeMeFragment.newInstance());
    }

    @Override
    protected void initView() {
        super.initView();
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Needs tabLayout from initView and both lists from initData; the layout then adds and
        // shows the fragments as tabs change.
        tabLayout.setTabData(mTabEntities, this, R.id.fl_container, mFragments);

        applyLocationWithPermissions();

        // The detail page opens on top of the home screen, and a type other than "log" or
        // "question" opens nothing.
        if (routingBean != null) {
            if (routingBean.type.equals("log")) {
                RouteUtils.openJournalDetailActivity(mContext, routingBean.id);
            } else if (routingBean.type.equals("question")) {
                RouteUtils.openQuestionsDetailActivity(mContext, routingBean.id);
            }
        }
        //首次进入应用时弹出话题页
        firstIntoApp = Hawk.get(Constant.KEY_FIRST_INTO, true);
        if (firstIntoApp) {
            Intent intent = new Intent(mContext, TopicConversationActivity.class);
            startActivity(intent);
            openActivityAnimation();
            firstIntoApp = false;
            Hawk.put(Constant.KEY_FIRST_INTO, false);
        }

        //jPush设置别名使用手机号码
        jPushSetAlias();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Only the index is recorded here, because the layout performs the fragment switch;
        // reselecting the current tab does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTab = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Because super is not called, no fragment or view state is saved; only the tab index under
     * "position" survives recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用super.onSaveInstanceState，只保存当前Tab
        outState.putInt("position", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the index written in onSaveInstanceState and moves the layout to that tab.
        currentTab = savedInstanceState.getInt("position");
        tabLayout.setCurrentTab(currentTab);
    }

    /**
     * 切换到Intent中指定的Tab
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to 0 when the intent carries no "position"; the value is passed to the layout
        // without a range check.
        currentTab = intent.getIntExtra("position", 0);
        tabLayout.setCurrentTab(currentTab);
    }

    /**
     * 申请定位权限
     */
    private void applyLocationWithPermissions() {
        // Request code 100 is matched in onRequestPermissionsResult; when permission is already
        // held, location starts at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, for the single permission requested; a denial or an empty
        // result starts nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    private void startLocation() {
        // Uses the application context from MyApp rather than this activity.
        MapUtils.getInstance(MyApp.context).startLocation();
    }

    /**
     * JPush设置别名为手机号码
     */
    private void jPushSetAlias() {
        // Registration is skipped for a null or empty number; otherwise the alias is a fixed
        // prefix followed by the number.
        String mobile = GlobalData.userInfoBean.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.alias = "haicao" + mobile;
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, tagAliasBean);
        }
    }

}
