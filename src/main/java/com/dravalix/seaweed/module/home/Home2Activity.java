/*
 * Hosts a four-tab home screen that switches fragments inside fl_container by hiding the current
 * one and showing the selected one, adding it on its first visit. initData reads the routing extra
 * and builds the fragment list, and initView needs that list to show fragment 0. setViewData
 * starts location, opens any routed detail page and shows the first-launch topic page, while
 * setListener maps tab buttons to fragment indexes and registers the push alias. Tab clicks, the
 * restored state and new intents all change tabs by checking a radio button, so every switch goes
 * through selectFragment and currentTab.
 */
package com.dravalix.seaweed.module.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.MyApp;
import com.dravalix.common.map.MapUtils;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.fragment.HomeJournalFragment;
import com.dravalix.seaweed.module.me.HomeMeFragment;
import com.dravalix.seaweed.module.privilege.HomePrivilegeFragment;
import com.dravalix.seaweed.module.questions.TopicConversationActivity;
import com.dravalix.seaweed.module.questions.fragment.HomeQuestionsFragment;
import com.dravalix.seaweed.receiver.TagAliasOperatorHelper;
import com.dravalix.seaweed.utils.RouteUtils;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class Home2Activity extends BaseActivity {

    private RadioGroup rgTab;
    /**
     * Read from the launching intent; a type of "log" or "question" opens that detail page for its
     * id, and any other type opens nothing.
     */
    private RoutingBean routingBean;
    /**
     * List index equals tab index: 0 privilege, 1 journal, 2 questions, 3 me.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private boolean firstIntoApp;
    /**
     * Index of the fragment now visible; it starts at 0 because initView checks rb_tab1 and adds
     * fragment 0 directly.
     */
    private int currentTab = 0;

    @Override
    protected int getLayoutId() {
        //全屏，保留状态栏
        ScreenUtils.fullScreenHasStatusBar(this);
        return R.layout.home2_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Null when the activity is started without this extra, and setViewData then skips
        // routing.
        routingBean = (RoutingBean) getIntent().getSerializableExtra("RoutingBean");
        mFragments.add(HomePrivilegeFragment.newInstance());
        mFragments.add(HomeJournalFragment.newInstance());
        mFragments.add(HomeQuestionsFragment.newInstance());
        mFragments.add(HomeMeFragment.newInstance());
    }

    @Override
    protected void initView() {
        super.initView();
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        // Checking the first tab never switches fragments: even with a listener attached,
        // selectFragment(0) returns early because currentTab is already 0, so the first fragment
        // is added by hand below.
        rgTab.check(R.id.rb_tab1);
        //添加第一次显示的Fragment
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mFragments.get(0)).commit();
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        applyLocationWithPermissions();

        if (routingBean != null) {
            // The detail page is opened on top of the home screen, so going back returns here.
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
    }

    @Override
    protected void setListener() {
        super.setListener();
        // An id that is not one of the four tab buttons changes nothing.
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_tab1) {
                    selectFragment(0);
                } else if (checkedId == R.id.rb_tab2) {
                    selectFragment(1);
                } else if (checkedId == R.id.rb_tab3) {
                    selectFragment(2);
                } else if (checkedId == R.id.rb_tab4) {
                    selectFragment(3);
                }
            }
        });

        //JPush设置别名，以mobile为别名
        jpushSetAlias();
    }

    /**
     * Hiding instead of replacing keeps each fragment's view and state after its first visit, and
     * the hide and show go in one transaction. Example, from tab 0 to tab 2 for the first time:
     * fragment 0 is hidden, fragment 2 is added and shown, then currentTab becomes 2.
     */
    private void selectFragment(int index) {
        //如果点击的是当前的Tab则不切换Fragment
        if (currentTab == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //先把之前的Fragment隐藏
        ft.hide(mFragments.get(currentTab));

        if (!mFragments.get(index).isAdded()) {//如果该Fragment没有被添加过，则添加
            // Adding only when isAdded is false keeps a fragment from being added to the container
            // twice.
            ft.add(R.id.fl_container, mFragments.get(index)).show(mFragments.get(index));
        } else {
            ft.show(mFragments.get(index));
        }
        ft.commit();
        //记录当前的Tab
        currentTab = index;
    }

    /**
     * Because super is not called, no fragment or view state goes into the bundle, so only the tab
     * index survives recreation.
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
        // Only the tab index is restored, under the same "position" key written in
        // onSaveInstanceState. The fragments are new, so the tab is selected again through its
        // button, which also shows its fragment.
        rgTab.check(rgTab.getChildAt(savedInstanceState.getInt("position")).getId());
    }

    /**
     * 申请定位权限
     */
    private void applyLocationWithPermissions() {
        // The request code 100 is the value onRequestPermissionsResult checks; location starts at
        // once when permission is already held, otherwise only after the user grants it.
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
        // Only the first result is read, since one permission was requested; a denial or an empty
        // result starts nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    private void startLocation() {
        MapUtils.getInstance(MyApp.context).startLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to tab 0 when the extra is missing, and out-of-range values are ignored. The
        // button index is taken to equal the fragment index, and the check goes through the
        // listener to selectFragment.
        int position = intent.getIntExtra("position", 0);
        if (position >= 0 && position < mFragments.size()) {
            rgTab.check(rgTab.getChildAt(position).getId());
        }
    }

    /**
     * 极光推送别名处理,使用手机号码为别名
     */
    private void jpushSetAlias() {
        // No alias is registered when the number is null or empty; otherwise the alias is a fixed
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
