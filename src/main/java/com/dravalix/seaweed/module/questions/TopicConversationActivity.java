/*
 * Shows recommended topic categories as toggleable tags and submits the user's picks. setListener
 * builds the adapter over mDataList, starts the fetch from "classify/tw_axq/", and wires tag taps
 * that flip each bean's isSelected. Submitting gathers the ids of selected beans and posts them as
 * JSON under "classify_list" to "classify/user_love/". On success it posts a "my_like"
 * MessageEvent on EventBus and closes. Selection lives only in the beans' isSelected flags, which
 * getClassifyIds reads at submit time.
 */
package com.dravalix.seaweed.module.questions;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.common.bean.questions.QuestionsReleaseSuccessBean;
import com.dravalix.common.callback.JsonCallBackImpl;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.utils.gson.GsonUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.TopicConversationAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 对话主题
 */
public class TopicConversationActivity extends BaseActivity {
    // UI
    private ImageButton ibReturn;
    private TagFlowLayout tagFlowLayout;
    private TextView tvSubmit;

    // Adapter
    private TopicConversationAdapter adapter;

    // Data
    private List<QuestionsClassifyListBean> mDataList = new ArrayList<>();
    /**
     * Reused request body holding one key; a second submit overwrites "classify_list" rather than
     * adding to it.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(1);

    @Override
    protected int getLayoutId() {
        return R.layout.topic_conversation_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        tagFlowLayout = findViewById(R.id.tag_flow_layout);
        tvSubmit = findViewById(R.id.tv_submit);
    }

    @Override
    protected void setListener() {
        super.setListener();

        ibReturn.setOnClickListener(v -> closeActivity());

        tvSubmit.setOnClickListener(v -> submitData());

        // The adapter must exist before getRecommendClassifyList runs, because its success
        // callback notifies it.
        adapter = new TopicConversationAdapter(mContext, mDataList);
        tagFlowLayout.setAdapter(adapter);

        getRecommendClassifyList();
        // A tap flips the bean's flag, so tapping the same tag twice deselects it; the refresh
        // redraws every tag.
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            QuestionsClassifyListBean data = mDataList.get(position);
            data.isSelected = !data.isSelected;
            adapter.notifyDataChanged();
            return false;
        });
    }

    /**
     * Appends the fetched categories to mDataList, so a second call would duplicate the tags;
     * failures and empty replies leave the tags unchanged.
     */
    public void getRecommendClassifyList() {
        Api.get("classify/tw_axq/",
                TAG,
                null,
                new OnServerCallBack<HttpResult<List<QuestionsClassifyListBean>>, List<QuestionsClassifyListBean>>() {
                    @Override
                    public void onSuccess(List<QuestionsClassifyListBean> data) {
                        if (!ListUtil.isEmpty(data)) {
                            mDataList.addAll(data);
                            adapter.notifyDataChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    private void submitData() {
        List<Integer> classifyIds = getClassifyIds();
        // With nothing selected, a toast is shown and no request is sent.
        if (ListUtil.isEmpty(classifyIds)) {
            ToastUtils.showToast(mContext, "请选择感兴趣的话题");
            return;
        }

        // For example, selecting beans with ids 3 and 7 gives a body of {"classify_list":[3,7]}.
        map.put("classify_list", classifyIds);
        Api.post("classify/user_love/", TAG, GsonUtils.toJson(map), new JsonCallBackImpl<QuestionsReleaseSuccessBean>(mContext) {
            @Override
            protected void onSuccess(QuestionsReleaseSuccessBean data) {
                ToastUtils.showToast(TopicConversationActivity.this.mContext, "选择成功");
                // The event is posted on the default EventBus before the activity closes.
                EventBus.getDefault().post(new MessageEvent<>("my_like"));
                closeActivity();
            }
        });
    }

    /**
     * Collects the ids of selected beans in list order; when nothing is loaded or selected it
     * returns an empty list, never null.
     */
    private List<Integer> getClassifyIds() {
        List<Integer> list = new ArrayList<>();
        if (!ListUtil.isEmpty(mDataList)) {
            for (QuestionsClassifyListBean data : mDataList) {
                if (data.isSelected) {
                    list.add(data.id);
                }
            }
        }

        return list;
    }
}
