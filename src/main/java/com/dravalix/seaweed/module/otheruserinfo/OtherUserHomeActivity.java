/*
 * Shows another user's profile and three tabbed lists of that user's content. It reads userId from
 * the launching intent and gives the same id to each of the three fragments. It fetches the user's
 * details from "users/others/" on every resume. The returned UserBean is kept in userBean, which
 * the follow button both reads and flips. setViewData needs mTabEntities to be filled in initData
 * first, or the pager gets an empty adapter.
 */
package com.dravalix.seaweed.module.otheruserinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.ViewPageEntity;
import com.dravalix.common.base.ViewPageFragmentAdapter;
import com.dravalix.common.bean.UserBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.FollowUtils;
import com.dravalix.seaweed.module.otheruserinfo.fragment.OtherAnswerFragment;
import com.dravalix.seaweed.module.otheruserinfo.fragment.OtherJournalFragment;
import com.dravalix.seaweed.module.otheruserinfo.fragment.OtherQuestionsFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

public class OtherUserHomeActivity extends BaseActivity {
    private ConstraintLayout rootView;
    private ImageButton ibReturn;
    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvUserId;
    private LinearLayout llFans;
    private TextView tvFansCount;
    private LinearLayout llFollow;
    private TextView tvFollowCount;
    private ImageButton ibFollow;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPage;

    /**
     * Title/fragment pairs in display order; the pager adapter and the tab strip show the pages in
     * the order they are added here.
     */
    private List<ViewPageEntity> mTabEntities = new ArrayList<>();
    private String userId;
    /**
     * Last profile returned by the server. It is null until the first successful fetch, and the
     * follow state shown on screen lives in its is_follow flag.
     */
    private UserBean userBean;

    @Override
    protected void initData() {
        super.initData();
        // If the intent carries no "userId" extra, this is null and null is passed on to every
        // fragment and to the detail request.
        userId = getIntent().getStringExtra("userId");

        // Each fragment gets its own copy of userId through its arguments bundle rather than
        // reading it from this activity.
        mTabEntities.add(new ViewPageEntity("日志", OtherJournalFragment.newInstance(userId)));
        mTabEntities.add(new ViewPageEntity("回答", OtherAnswerFragment.newInstance(userId)));
        mTabEntities.add(new ViewPageEntity("提问", OtherQuestionsFragment.newInstance(userId)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_user_home_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        rootView = findViewById(R.id.root_view);
        ivUserAvatar = findViewById(R.id.iv_user_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserId = findViewById(R.id.tv_user_id);
        llFans = findViewById(R.id.ll_fans);
        tvFansCount = findViewById(R.id.tv_fans_count);
        llFollow = findViewById(R.id.ll_follow);
        tvFollowCount = findViewById(R.id.tv_follow_count);
        ibFollow = findViewById(R.id.ib_follow);
        slidingTabLayout = findViewById(R.id.sliding_tab_layout);
        viewPage = findViewById(R.id.view_page);
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        // With three pages, a limit of 2 on each side keeps every page alive from any position, so
        // switching tabs does not recreate fragments or reload their lists.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabEntities));
        // Binds the tab strip to the pager so tapping a tab and swiping between pages stay in
        // step.
        slidingTabLayout.setViewPager(viewPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, not only once, so coming back to this screen shows fresh counts
        // and follow state.
        getDetail();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first fetch succeeds, is_follow is unknown, so taps are ignored
                // rather than sending a request.
                if(userBean != null){
                    follow();
                }
            }
        });

        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * Asks for the opposite of the current state, e.g. is_follow false sends follow(userId, true).
     * On the callback the local flag is flipped and the icon redrawn; fan counts are not updated
     * until the next getDetail.
     */
    private void follow(){
        FollowUtils.newInstance(mContext)
                .setOnDataCallBack(new OnDataCallBack() {
                    @Override
                    public void callBack(Object data) {
                        userBean.is_follow = !userBean.is_follow;
                        setFollowState();
                    }
                }).follow(userId, !userBean.is_follow);
    }

    /**
     * Reads userBean.is_follow, so it must only run after userBean is set.
     */
    private void setFollowState(){
        if(userBean.is_follow){
            ibFollow.setImageResource(R.mipmap.my_fans_follow);
        }else{
            ibFollow.setImageResource(R.mipmap.my_fans_unfollow);
        }
    }

    private void getDetail(){
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id", userId);

        // The detail response replaces userBean; on failure nothing changes and the screen keeps
        // whatever it last showed.
        Api.get("users/others/", TAG, httpParams, new OnServerCallBack<HttpResult<UserBean>, UserBean>() {
            @Override
            public void onSuccess(UserBean data) {
                if(data != null){
                    updateUserInfo(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * Stores the bean first so the follow button works from now on, then fills the header views.
     */
    private void updateUserInfo(UserBean data){
        if(data != null){
            userBean = data;
            // An empty avatar skips the load, leaving the image view as it already was.
            if(!TextUtils.isEmpty(data.avatar)){
                ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, data.avatar);
            }

            tvUserName.setText(data.nickname);
            // The view named tvUserId shows the autograph field, not the id.
            tvUserId.setText(data.autograph);
            tvFollowCount.setText(data.getFollow_count());
            tvFansCount.setText(data.getFans_count());

            // Called last because it reads userBean, which was set above.
            setFollowState();
        }
    }

}
