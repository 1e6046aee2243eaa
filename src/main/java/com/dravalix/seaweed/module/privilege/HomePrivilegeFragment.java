/*
 * Shows the same privilege layout as the other privilege fragment, scaled the same way from screen
 * width, but with nine untyped grid entries and no item click listener set. The SOS label only
 * shows a not-yet-open toast. User avatar and name are read from global state on setup and each
 * time the fragment is shown again. A helper fetches a page address from the server and opens it
 * when the value is not made of digits only.
 */
package com.dravalix.seaweed.module.privilege;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.dravalix.common.bean.GetWebViewUrlBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.model.FuncModel;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 特权
 */
public class HomePrivilegeFragment extends BaseFragment {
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
     * Filled by initData and handed to the adapter in setViewData; the entries carry only a name
     * and an icon.
     */
    private List<FuncModel> mDataList = new ArrayList<>();
    private HomePrivilegeFucModuleAdapter adapter;

    public static HomePrivilegeFragment newInstance() {
        Bundle args = new Bundle();
        HomePrivilegeFragment fragment = new HomePrivilegeFragment();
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

        // Two-argument entries carry no type or address, so nothing here could dispatch taps by
        // type the way the typed list does.
        mDataList.add(new FuncModel("海员金融", R.mipmap.privilege_seafarers_finance));
        mDataList.add(new FuncModel("海员健康", R.mipmap.privilege_seafarers_healthy));
        mDataList.add(new FuncModel("职业规划", R.mipmap.privilege_seafarers_career_planning));
        mDataList.add(new FuncModel("海嫂之家", R.mipmap.privilege_seafarers_sister_home));
        mDataList.add(new FuncModel("海员通信", R.mipmap.privilege_seafarers_communication));
        mDataList.add(new FuncModel("线上培训", R.mipmap.privilege_seafarers_online_train));
        mDataList.add(new FuncModel("海上支部", R.mipmap.privilege_seafarers_branch));
        mDataList.add(new FuncModel("海员购物", R.mipmap.privilege_seafarers_shopping));
        mDataList.add(new FuncModel("航运工具", R.mipmap.privilege_seafarers_tools));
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

    private void topBg() {
        ViewGroup.LayoutParams layoutParams = ivCoverBg.getLayoutParams();
        // Same scaling as the other fragment: 514/750 of width, 740 px on a 1080 px screen.
        layoutParams.height = GlobalData.widthPixels * 514 / 750;
        ivCoverBg.setLayoutParams(layoutParams);
    }

    private void sosLocation() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvSos.getLayoutParams();
        // Top margin is 142/750 and right margin 100/750 of width, giving 204 px and 144 px at
        // width 1080; the cast assumes a FrameLayout parent.
        layoutParams.topMargin = GlobalData.widthPixels * 142 / 750;
        layoutParams.rightMargin = GlobalData.widthPixels * 100 / 750;
        tvSos.setLayoutParams(layoutParams);
    }

    private void funcModuleBg() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llContainer.getLayoutParams();
        // 393/750 of width, 565 px at width 1080, which is less than the cover height of 740 px.
        layoutParams.topMargin = GlobalData.widthPixels * 393 / 750;
        llContainer.setLayoutParams(layoutParams);
    }


    @Override
    protected void setViewData() {
        super.setViewData();
        adapter = new HomePrivilegeFucModuleAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);

        updateUserInfo();
    }

    @Override
    protected void setListener(@NonNull View view) {
        // Only the SOS label gets a listener here; the adapter's item listener is never set in
        // this fragment.
        super.setListener(view);

        tvSos.setOnClickListener(v -> {
            ToastUtils.showToast(mContext, "功能暂未开放，敬请期待");
        });
    }


    /**
     * Refreshes user details when a hide/show transaction reveals this fragment, because the view
     * setup methods do not run again at that point.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateUserInfo();
        }
    }

    /**
     * With no user, the avatar falls back to a default icon, but the name text is left as it was.
     */
    private void updateUserInfo() {
        if (GlobalData.userInfoBean.userBean != null) {
            ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, GlobalData.userInfoBean.userBean.avatar);
            tvUserName.setText(GlobalData.userInfoBean.userBean.getFirstName());
        } else {
            ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, R.mipmap.icon_desktop_log);
        }
    }

    /**
     * Requests a page address from the server and opens it in the web view activity. A null body,
     * or a value made of digits only, opens nothing. Failures are ignored, so the user sees no
     * response in either case.
     */
    private void getWebViewUrl() {
        Api.get("users/c_yu/"
                , TAG
                , null
                , new OnServerCallBack<HttpResult<GetWebViewUrlBean>, GetWebViewUrlBean>() {
                    @Override
                    public void onSuccess(GetWebViewUrlBean data) {
                        if (data != null && !TextUtils.isDigitsOnly(data.cyu_h5_url)) {
                            RouteUtils.openWebViewActivity(mContext, data.cyu_h5_url);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }
}
