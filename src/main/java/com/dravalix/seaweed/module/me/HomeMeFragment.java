/*
 * Profile tab that shows the user's avatar, name, signature, counts and unread messages, a local
 * drafts badge and a four-item shortcut grid. Each onResume refreshes the profile through a lazily
 * created UserBasicInfoUtils and recounts drafts from the local database, so returning from
 * another screen shows current values. Clicks on the header, counters and grid open the matching
 * screens. Grid positions are tied to the order in which funcModels is filled.
 */
package com.dravalix.seaweed.module.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravalix.common.base.BaseFragment;
import com.dravalix.common.bean.UserBean;
import com.dravalix.common.callback.AbstractCallBackImpl;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ScreenUtils;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.adapter.MeFuncAdapter;
import com.dravalix.seaweed.module.me.collection.MeCollectionActivity;
import com.dravalix.seaweed.module.me.drafts.MeDraftsActivity;
import com.dravalix.seaweed.module.me.mecreation.MyCreationActivity;
import com.dravalix.seaweed.module.me.model.FuncModel;
import com.dravalix.seaweed.module.me.model.UserBasicInfoUtils;
import com.dravalix.seaweed.module.message.MessageListActivity;
import com.dravalix.seaweed.module.myfans.MyFansActivity;
import com.dravalix.seaweed.module.myfollow.MyFollowActivity;
import com.dravalix.seaweed.yrouterapi.YRouter;

import java.util.ArrayList;
import java.util.List;

public class HomeMeFragment extends BaseFragment {

    private ConstraintLayout rootView;
    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvUserId;
    private LinearLayout llRelease;
    private TextView tvReleaseCount;
    private LinearLayout llFans;
    private TextView tvFansCount;
    private LinearLayout llFollow;
    private TextView tvFollowCount;
    private TextView tvEditBasicInfo;
    private GridView gridView;
    private TextView tvDraftsCount;
    private ImageView ivQa;
    private TextView tvIvMessageCount;
    private ImageView ivMessage;

    public static HomeMeFragment newInstance() {
        Bundle args = new Bundle();
        HomeMeFragment fragment = new HomeMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_me_fragment;
    }

    @Override
    protected void initData(@NonNull Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        rootView = (ConstraintLayout) view.findViewById(R.id.root_view);
        // Top padding equal to the status bar height keeps the header from being drawn under the
        // status bar.
        rootView.setPadding(0, ScreenUtils.getStatusBarHeight(mContext), 0, 0);
        ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        tvUserId = (TextView) view.findViewById(R.id.tv_user_id);
        llRelease = (LinearLayout) view.findViewById(R.id.ll_release);
        tvReleaseCount = (TextView) view.findViewById(R.id.tv_release_count);
        llFans = (LinearLayout) view.findViewById(R.id.ll_fans);
        tvFansCount = (TextView) view.findViewById(R.id.tv_fans_count);
        llFollow = (LinearLayout) view.findViewById(R.id.ll_follow);
        tvFollowCount = (TextView) view.findViewById(R.id.tv_follow_count);
        tvEditBasicInfo = (TextView) view.findViewById(R.id.tv_edit_basic_info);
        ivQa = (ImageView) view.findViewById(R.id.iv_qa);
        tvDraftsCount = (TextView) view.findViewById(R.id.tv_drafts_count);
        ivMessage = (ImageView) view.findViewById(R.id.iv_message);
        tvIvMessageCount = (TextView) view.findViewById(R.id.tv_iv_message_count);
        gridView = (GridView) view.findViewById(R.id.grid_view);
    }


    @Override
    public void onResume() {
        // Runs each time the tab becomes visible again, so edits made on other screens show up
        // here.
        super.onResume();
        getBasicInfo();
        getDraftsCount();
    }

    private void getDraftsCount() {
        // Each stored journal row counts as one draft.
        long count = DBManager.getDaoSession().getJournalEntityDao().count();
        if (count == 0) {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // when the count changes.
            tvDraftsCount.setVisibility(View.INVISIBLE);
        } else {
            tvDraftsCount.setText(String.valueOf(count));
            tvDraftsCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries are added in setViewData; their order must match the position checks in the grid
     * click listener.
     */
    private List<FuncModel> funcModels = new ArrayList<>();

    @Override
    protected void setViewData() {
        super.setViewData();
        funcModels.add(new FuncModel("我的创作", R.mipmap.me_creation));
        funcModels.add(new FuncModel("日志", R.mipmap.me_journal));
        funcModels.add(new FuncModel("打卡", R.mipmap.me_clock));
        funcModels.add(new FuncModel("收藏", R.mipmap.me_collection));
        gridView.setAdapter(new MeFuncAdapter(mContext, funcModels));
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvEditBasicInfo.setOnClickListener(v -> pageJump(MeBasicInfoActivity.class));
        ivUserAvatar.setOnClickListener(v -> pageJump(MeBasicInfoActivity.class));
        ivMessage.setOnClickListener(v -> pageJump(MessageListActivity.class));
        llRelease.setOnClickListener(v -> pageJump(MyCreationActivity.class));
        llFans.setOnClickListener(v -> pageJump(MyFansActivity.class));
        llFollow.setOnClickListener(v -> pageJump(MyFollowActivity.class));
        ivQa.setOnClickListener(v -> pageJump(MeDraftsActivity.class));
        // Positions follow the insertion order in setViewData: 0 creation, 1 journal, 2 clock, 3
        // collection. Any other position does nothing, so a new grid entry needs a branch here
        // too.
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (position == 0) {
                pageJump(MyCreationActivity.class);
            } else if (position == 1) {
                pageJump(MeJournalActivity.class);
            } else if (position == 2) {
                // The clock screen is reached through the router by action name instead of by
                // class.
                YRouter.getInstance().action("router_clock_home").with(mContext).navigation();
            } else if (position == 3) {
                pageJump(MeCollectionActivity.class);
            }
        });
    }

    /**
     * Created on the first resume and reused after that; each refresh replaces its callback.
     */
    private UserBasicInfoUtils userBasicInfoUtils;

    private void getBasicInfo() {
        if (userBasicInfoUtils == null)
            userBasicInfoUtils = UserBasicInfoUtils.newInstance(mContext);
        userBasicInfoUtils.setUserBeanAbstractCallBack(new AbstractCallBackImpl<UserBean>() {
            @Override
            public void success(UserBean userBean) {
                updateUserInfo(userBean);
            }
        }).getBasicInfo();
    }

    private void updateUserInfo(UserBean userBean) {
        // A null bean leaves every field showing its previous values.
        if (userBean != null) {
            // An empty avatar leaves whatever image is already shown.
            if (!TextUtils.isEmpty(userBean.avatar))
                ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, userBean.avatar);
            setMessageCount(userBean.unread_msg_count);
            // The view named for the id shows the autograph field.
            tvUserId.setText(userBean.autograph);
            tvFollowCount.setText(userBean.getFollow_count());
            tvReleaseCount.setText(userBean.getRelease_count());
            tvFansCount.setText(userBean.getFans_count());
            tvUserName.setText(userBean.nickname);
        }
    }

    private void setMessageCount(int unread_msg_count) {
        // Zero hides the badge; any other value, negative included, is shown as a number.
        if (unread_msg_count == 0) {
            tvIvMessageCount.setVisibility(View.INVISIBLE);
        } else {
            tvIvMessageCount.setText(String.valueOf(unread_msg_count));
            tvIvMessageCount.setVisibility(View.VISIBLE);
        }
    }
}
