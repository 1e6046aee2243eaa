/*
 * Lets the user search users by nickname and tick friends for a friend-only journal post, starting
 * from the selection in the "Authority" extra. A search runs when the keyboard's search action
 * fires; results replace the list, and an empty-state label shows when none come back. Leaving by
 * the cancel button or the back key writes the adapter's selection into the authority model and
 * posts it as a "journal_search_friend" event before closing.
 */
package com.dravalix.seaweed.module.journal;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.UserSearchBean;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.adapter.MyFollowFriendAdapter;
import com.dravalix.seaweed.module.journal.model.AuthorityModel;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 翻阅搜索好友
 */
public class JournalReleaseSearchFriendActivity extends BaseActivity {

    private EditText etSearch;
    private TextView tvCancel;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    private AuthorityModel authorityModel;
    /**
     * Updated on every editor action, but sent only when that action is search.
     */
    private String nickname = "";

    private MyFollowFriendAdapter adapter;
    private List<MyFollowFriendListBean> mDataList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.journal_release_search_friend_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Must be present: setViewData reads its list without a null check.
        authorityModel = (AuthorityModel) getIntent().getSerializableExtra("Authority");
    }

    @Override
    protected void initView() {
        super.initView();
        etSearch = (EditText) findViewById(R.id.et_search);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

    }

    @Override
    protected void setViewData() {
        super.setViewData();
        adapter = new MyFollowFriendAdapter(mContext, mDataList);
        // Seeds the adapter with friends chosen earlier so they show as selected.
        adapter.setSelectList(authorityModel.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void setListener() {
        super.setListener();

        tvCancel.setOnClickListener(v -> {
            back();
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            nickname = etSearch.getText().toString().trim();
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyBord();
                search();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken over so that leaving this way also returns the selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void back() {
        saveSelected();
        closeActivity();
    }

    private void saveSelected() {
        authorityModel.list = adapter.selectedList;
        EventBus.getDefault().post(new MessageEvent<>("journal_search_friend", authorityModel));
        closeActivity();
    }


    private void search() {
        HttpParams params = new HttpParams();
        params.put("nickname", nickname);
        params.put("question_id", "");
        // question_id is sent empty; each success replaces the whole list, so results never pile
        // up across searches.
        Api.get("users/search_user/", TAG, params, new OnServerCallBack<HttpResult<UserSearchBean>, UserSearchBean>() {
            @Override
            public void onSuccess(UserSearchBean data) {
                mDataList.clear();
                if (!ListUtil.isEmpty(data.result)) {
                    mDataList.addAll(data.result);
                }
                showEmptyState();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the previous results stay and only the empty label is refreshed.
                showEmptyState();
            }
        });
    }

    private void showEmptyState() {
        if (ListUtil.isEmpty(mDataList)) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
}
