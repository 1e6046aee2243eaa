/*
 * A header row showing a user's avatar, name and release time, with a follow toggle. The
 * constructor inflates the child layout into this view. onFinishInflate looks up the children and
 * wires their clicks. setData then fills them and stores userId and isFollow, which both click
 * handlers read. Tapping the avatar opens that user's home page. Tapping the follow button sends
 * the opposite of the stored state through FollowUtils and flips the icon when its callback fires.
 */
package com.dravalix.seaweed.module.journal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.FollowUtils;
import com.dravalix.seaweed.utils.RouteUtils;

public class CommonUserInfoItemLayout extends ConstraintLayout {

    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvReleaseTime;
    private ImageButton ibFollow;

    private Context context;

    /**
     * Local follow state, changed only by setData, setFollowState(boolean) and the follow
     * callback; it decides both the icon shown and the request sent.
     */
    private boolean isFollow = false;
    /**
     * Empty until setData runs, and while empty both click handlers do nothing.
     */
    private String userId = "";

    public CommonUserInfoItemLayout(Context context) {
        this(context, null);
    }

    public CommonUserInfoItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonUserInfoItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflate(context, R.layout.common_user_info_item_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Android calls onFinishInflate when this layout is inflated from XML; setData and
        // setFollowState rely on the references found here.
        ivUserAvatar = findViewById(R.id.iv_user_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvReleaseTime = findViewById(R.id.tv_release_time);
        ibFollow = findViewById(R.id.ib_follow);


        ibFollow.setOnClickListener((View v) -> {
            if (!TextUtils.isEmpty(userId)) {
                follow();
            }
        });

        ivUserAvatar.setOnClickListener((View v) -> {
            if (!TextUtils.isEmpty(userId)) {
                RouteUtils.openOtherUserHomeActivity(context, userId);
            }
        });
    }


    public void setData(String avatar, String userName, String releaseTime, String userId, boolean isFollow) {
        // An empty avatar URL leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoadUtils.loadCircleImage(context, ivUserAvatar, avatar);
        }
        tvUserName.setText(userName);
        tvReleaseTime.setText(releaseTime);
        this.isFollow = isFollow;
        this.userId = userId;

        // The follow button is hidden when userId equals GlobalData.UUID and is shown for every
        // other id.
        if (TextUtils.equals(GlobalData.UUID, userId)) {
            ibFollow.setVisibility(View.GONE);
        } else {
            ibFollow.setVisibility(View.VISIBLE);
        }

        setFollowState();
    }

    private void setFollowState() {
        if (isFollow) {
            ibFollow.setImageResource(R.mipmap.my_fans_follow);
        } else {
            ibFollow.setImageResource(R.mipmap.my_fans_unfollow);
        }
    }

    public void setFollowState(boolean isFollow) {
        this.isFollow = isFollow;
        setFollowState();
    }


    private void follow() {
        // The request asks for the opposite of the current state, e.g. isFollow true sends false.
        // The local flag and icon flip only once FollowUtils runs this callback.
        FollowUtils.newInstance(context).setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
                isFollow = !isFollow;
                setFollowState();
            }
        }).follow(userId, !isFollow);
    }
}
