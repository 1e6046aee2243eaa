/*
 * Builds a privilege screen with a cover image, an SOS label, a three-column grid of nine feature
 * entries, and the signed-in user's avatar and name. Sizes and margins are scaled from screen
 * width when the view is set up. The grid adapter is filled from a list built in initData. A
 * tapped entry is sent, by its type, to a dialog, a web page, an information list or a toast. The
 * adapter is created in setViewData and used in setListener, so setListener must run after
 * setViewData.
 */
package com.dravalix.seaweed.module.privilege;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.TabModel;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.information.InformationListActivity;
import com.dravalix.seaweed.module.home.fragment.HomePrivilegeFuncDialogFragment;
import com.dravalix.seaweed.module.me.model.FuncModel;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 特权
 */
public class HomePrivilege2Fragment extends BaseFragment {
    private ImageView ivCoverBg;
    private TextView tvSos;
    private LinearLayout llContainer;
    private RecyclerView recyclerView;
    private ImageView ivBottomBg;
    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvVoyageMileage;
    private View divider1;
    private TextView tvItemName;
    private TextView tvPercentage;
    private ProgressBar pbProgress;


    /**
     * Backing list shared with the adapter; grid position n is element n here, which the click
     * handler relies on when it reads the tapped entry.
     */
    private List<FuncModel> mDataList = new ArrayList<>();
    private HomePrivilegeFucModuleAdapter adapter;

    public static HomePrivilege2Fragment newInstance() {
        Bundle args = new Bundle();
        HomePrivilege2Fragment fragment = new HomePrivilege2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_privilege_fragment2;
    }

    @Override
    protected void initData(@NonNull Bundle bundle) {
        super.initData(bundle);

        // Insertion order is grid order: with three columns, these nine entries fill three rows,
        // finance first. Entries that open a page directly carry a fourth argument that is read as
        // the page address.
        mDataList.add(new FuncModel("海员金融", R.mipmap.privilege_seafarers_finance, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_FINANCE));
        mDataList.add(new FuncModel("海员健康", R.mipmap.privilege_seafarers_healthy, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_HEALTHY));
        mDataList.add(new FuncModel("职业规划", R.mipmap.privilege_seafarers_career_planning, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_CAREER_PLANNING));
        mDataList.add(new FuncModel("海嫂之家", R.mipmap.privilege_seafarers_sister_home, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SISTER_HOME));
        mDataList.add(new FuncModel("海员通信", R.mipmap.privilege_seafarers_communication, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_COMMUNICATION, "http://comms.example:8080/jeeplus/a/haishi/seafarer/check"));
        mDataList.add(new FuncModel("线上培训", R.mipmap.privilege_seafarers_online_train, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_ONLINE_TRAIN));
        mDataList.add(new FuncModel("海上支部", R.mipmap.privilege_seafarers_branch, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_BRANCH));
        mDataList.add(new FuncModel("海员购物", R.mipmap.privilege_seafarers_shopping, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SHOPPING, "https://wqs.jd.com/data/coss/tolerant/new/1_1.shtml"));
        mDataList.add(new FuncModel("航运工具", R.mipmap.privilege_seafarers_tools, HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_TOOLS));
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        ivCoverBg = view.findViewById(R.id.iv_cover_bg);
        tvSos = view.findViewById(R.id.tv_sos);
        llContainer = view.findViewById(R.id.ll_container);
        recyclerView = view.findViewById(R.id.recycler_view);
        ivBottomBg = view.findViewById(R.id.iv_bottom_bg);
        ivUserAvatar = view.findViewById(R.id.iv_user_avatar);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvVoyageMileage = view.findViewById(R.id.tv_voyage_mileage);
        divider1 = view.findViewById(R.id.divider_1);
        tvItemName = view.findViewById(R.id.tv_item_name);
        tvPercentage = view.findViewById(R.id.tv_percentage);
        pbProgress = view.findViewById(R.id.tv_progress);

        topBg();
        sosLocation();
        funcModuleBg();
    }

    /**
     * Sets the cover height to 514/750 of screen width, so the cover keeps its proportions on any
     * device; for widthPixels 1080 that is 1080*514/750 = 740 px after integer division.
     * Multiplying before dividing keeps precision that dividing first would lose.
     */
    private void topBg() {
        ViewGroup.LayoutParams layoutParams = ivCoverBg.getLayoutParams();
        layoutParams.height = GlobalData.widthPixels * 514 / 750;
        ivCoverBg.setLayoutParams(layoutParams);
    }

    /**
     * Places the SOS label on a 750-unit-wide design scaled to the screen; at width 1080 the top
     * margin is 204 px and the right margin 144 px. The cast assumes the label's parent is a
     * FrameLayout.
     */
    private void sosLocation() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvSos.getLayoutParams();
        layoutParams.topMargin = GlobalData.widthPixels * 142 / 750;
        layoutParams.rightMargin = GlobalData.widthPixels * 100 / 750;
        tvSos.setLayoutParams(layoutParams);
    }

    /**
     * Top margin is 393/750 of width, 565 px at width 1080, which is less than the cover's 740 px
     * height. The cast assumes a FrameLayout parent.
     */
    private void funcModuleBg() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llContainer.getLayoutParams();
        layoutParams.topMargin = GlobalData.widthPixels * 393 / 750;
        llContainer.setLayoutParams(layoutParams);
    }


    @Override
    protected void setViewData() {
        super.setViewData();
        // The adapter reads mDataList itself, so the list should already hold its entries; entries
        // added later would also need an adapter notify call to appear.
        adapter = new HomePrivilegeFucModuleAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);

        updateUserInfo();
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        // Uses the adapter created in setViewData; if this ran first, adapter would be null and
        // this call would throw. The third argument is not used, because the page address comes
        // from the model.
        adapter.setOnItemClickListener((itemView, position, pathUrl) -> {
            FuncModel model = mDataList.get(position);
            // All nine types added in initData fall into one of the four branches, so the final
            // toast is reached only for a type added later without its own branch.
            if (model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_HEALTHY)
                    || model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SISTER_HOME)
                    || model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_TOOLS)) {
                //健康、海嫂之家、航运工具
                HomePrivilegeFuncDialogFragment dialogFragment = HomePrivilegeFuncDialogFragment.newInstance(model.type);
                dialogFragment.show(getChildFragmentManager(), "HomePrivilegeFuncDialogFragment");
            } else if (model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_COMMUNICATION)
                    || model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_SHOPPING)) {
                //海员通信、海员购物
                RouteUtils.openWebViewActivity(mContext, model.url);
            } else if (model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_BRANCH)
                    || model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_ONLINE_TRAIN)
                    || model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_CAREER_PLANNING)) {
                // Passes the display name rather than the type, because the information tab is
                // looked up by title.
                jumpByType(model.name);
            } else if (model.type.equals(HomePrivilegeFuncType.PRIVILEGE_SEAFARERS_FINANCE)) {
                // The finance entry was built without an address, so its page address is given
                // here instead of being read from model.url.
                RouteUtils.openWebViewActivity(mContext, "http://cmbt.cn/app/IIYQi3");
            } else {
                ToastUtils.showToast(mContext, "功能尚未开通");
            }
        });

        tvSos.setOnClickListener(v -> {
            RouteUtils.openWebViewActivity(mContext, "https://app.example/static/hc/sos.html");
        });
    }

    /**
     * Opens the information list for the tab whose title matches. TabModel.getTabId reports no
     * match as -1, which shows the not-open toast instead of starting the activity. The
     * RoutingBean carries both the title and the id under the extra key "RoutingBean", which the
     * receiver must use to read it.
     */
    private void jumpByType(String title) {
        int tabId = TabModel.getTabId(title);
        if (tabId != -1) {
            RoutingBean routingBean = new RoutingBean();
            routingBean.title = title;
            routingBean.id = tabId;
            Intent intent = new Intent(mContext, InformationListActivity.class);
            intent.putExtra("RoutingBean", routingBean);
            startActivity(intent);
            openActivityAnimation();
        } else {
            ToastUtils.showToast(mContext, "功能尚未开通");
        }
    }


    /**
     * A hide/show transaction does not rerun initView or setViewData, so this is where the avatar
     * and name catch up with a user who signed in or changed while the fragment was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateUserInfo();
        }
    }

    /**
     * With no user, only the avatar falls back to a default icon; tvUserName is not cleared, so it
     * keeps its layout text or the last name set.
     */
    private void updateUserInfo() {
        if (GlobalData.userInfoBean.userBean != null) {
            ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, GlobalData.userInfoBean.userBean.avatar);
            tvUserName.setText(GlobalData.userInfoBean.userBean.getFirstName());
        } else {
            ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, R.mipmap.icon_desktop_log);
        }
    }
}
