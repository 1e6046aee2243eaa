/*
 * Lets the user choose who can see a journal entry: everyone, only themselves, or a chosen set of
 * friends. Each option is a row with a selected or unselected icon. The current choice arrives as
 * an AuthorityModel in the "Authority2" intent extra, and setViewData marks its row and fills the
 * friends row from it. Tapping one of the three rows stores the choice in log_auth, posts the same
 * model on EventBus under "Authority2" and closes the screen. The add-friend button instead opens
 * JournalReleaseSelectFriendActivity with the model; the "Authority" event that screen posts
 * replaces the model here and redraws the friends row.
 */
package com.dravalix.seaweed.module.journal;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.model.AuthorityModel;
import com.dravalix.seaweed.module.journal.model.JournalConstant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JournalReleaseSelectAuthorityActivity extends BaseActivity {

    private ConstraintLayout clPublic;
    private ImageView ivIcon0;
    private TextView tvText;
    private ConstraintLayout clOnlyOwnSee;
    private ImageView ivIcon1;
    private TextView tvText1;
    private TextView tvAddFriend;
    private ConstraintLayout cl2;
    private ImageView ivIcon2;
    private TextView tvUserNames;
    private TextView tvUserCount;

    /**
     * The one model all handlers share. It is changed in place and posted back as is, and
     * onBackInfo can swap it for the instance the friend screen sends.
     */
    private AuthorityModel authorityModel;

    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_select_authority_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Nothing checks for null, so every later use of authorityModel needs the caller to have
        // put an AuthorityModel under this key.
        authorityModel = (AuthorityModel) getIntent().getSerializableExtra("Authority2");
    }

    @Override
    protected void initView() {
        super.initView();
        clPublic = (ConstraintLayout) findViewById(R.id.cl_public);
        ivIcon0 = (ImageView) findViewById(R.id.iv_icon_0);
        tvText = (TextView) findViewById(R.id.tv_text);
        clOnlyOwnSee = (ConstraintLayout) findViewById(R.id.cl_only_own_see);
        ivIcon1 = (ImageView) findViewById(R.id.iv_icon_1);
        tvText1 = (TextView) findViewById(R.id.tv_text_1);
        tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
        cl2 = (ConstraintLayout) findViewById(R.id.cl_2);
        ivIcon2 = (ImageView) findViewById(R.id.iv_icon_2);
        tvUserNames = (TextView) findViewById(R.id.tv_user_names);
        tvUserCount = (TextView) findViewById(R.id.tv_user_count);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        select(authorityModel.log_auth);
        updateSomeFriends();
    }

    /**
     * Redraws the friends row from authorityModel. It runs on first display and again each time
     * onBackInfo brings back a model.
     */
    private void updateSomeFriends() {

        // The friends row is shown only in mode 1 with a non-empty list, and hidden otherwise.
        if (authorityModel.log_auth == JournalConstant.KEY_JOURNAL_FRIEND) {
            if (!ListUtil.isEmpty(authorityModel.list)) {
                tvUserNames.setText(authorityModel.getText());
                // Uses full-width brackets, so a list of three friends shows "（3）".
                tvUserCount.setText("（" + authorityModel.list.size() + "）");
                cl2.setVisibility(View.VISIBLE);
            } else {
                cl2.setVisibility(View.GONE);
            }
        } else {
            cl2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();


        tvAddFriend.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, JournalReleaseSelectFriendActivity.class);
            // The mode is switched to friends before the model is handed over, but nothing is
            // posted and this screen stays open; the result comes back through onBackInfo.
            authorityModel.log_auth = JournalConstant.KEY_JOURNAL_FRIEND;
            intent.putExtra("Authority", authorityModel);
            startActivity(intent);
            openActivityAnimation();
        });

        // All three rows take the same steps: mark the icon, store the mode, post the model under
        // "Authority2", then close. Any listener for that tag therefore sees the final choice.
        clPublic.setOnClickListener(v -> {
            select(JournalConstant.KEY_JOURNAL_PUBLIC);
            authorityModel.log_auth = JournalConstant.KEY_JOURNAL_PUBLIC;
            EventBus.getDefault().post(new MessageEvent<>("Authority2", authorityModel));
            closeActivity();
        });

        clOnlyOwnSee.setOnClickListener(v -> {
            select(JournalConstant.KEY_JOURNAL_OWN);
            authorityModel.log_auth = JournalConstant.KEY_JOURNAL_OWN;
            EventBus.getDefault().post(new MessageEvent<>("Authority2", authorityModel));
            closeActivity();
        });

        cl2.setOnClickListener(v -> {
            select(JournalConstant.KEY_JOURNAL_FRIEND);
            authorityModel.log_auth = JournalConstant.KEY_JOURNAL_FRIEND;
            EventBus.getDefault().post(new MessageEvent<>("Authority2", authorityModel));
            closeActivity();
        });

    }


    /**
     * Gives exactly one icon the selected image. A type that matches none of the three constants
     * leaves all icons as they were.
     */
    private void select(int type) {
        if (type == JournalConstant.KEY_JOURNAL_PUBLIC) {
            ivIcon0.setImageResource(R.mipmap.icon_selected);
            ivIcon1.setImageResource(R.mipmap.icon_unselected);
            ivIcon2.setImageResource(R.mipmap.icon_unselected);
        } else if (type == JournalConstant.KEY_JOURNAL_FRIEND) {
            ivIcon0.setImageResource(R.mipmap.icon_unselected);
            ivIcon1.setImageResource(R.mipmap.icon_unselected);
            ivIcon2.setImageResource(R.mipmap.icon_selected);
        } else if (type == JournalConstant.KEY_JOURNAL_OWN) {
            ivIcon0.setImageResource(R.mipmap.icon_unselected);
            ivIcon1.setImageResource(R.mipmap.icon_selected);
            ivIcon2.setImageResource(R.mipmap.icon_unselected);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus rejects registering the same object twice, and onStart runs again each time the
        // screen returns to the front.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here, not in onStop, keeps this screen listening while the friend
        // screen covers it, which is when that screen's "Authority" event is posted.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null) {
            if (event.tag.equals("Authority")) {
                if (event.data != null) {
                    authorityModel = (AuthorityModel) event.data;
                    updateSomeFriends();
                }
            }
        }
    }
}
