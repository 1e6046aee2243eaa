/*
 * Collects a new question's title, description, category and attached media, then publishes it.
 * setViewData puts one blank entry in the media grid, attaches both adapters and fetches the
 * categories from "classify/tw_axq/". A rotating button opens and closes the category list, and a
 * tap on a row selects a single category. release checks the inputs, fills a ReleaseBean that is
 * reused across attempts and hands it to UploadFileDialog. That dialog's success callback opens
 * the success screen and finishes this one.
 */
package com.dravalix.seaweed.module.questions;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.common.bean.questions.QuestionsReleaseSuccessBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.widget.SelectFileBottomDialog;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.QuestionsClassifyAdapter;
import com.dravalix.seaweed.module.questions.model.QuestionsReleaseUtils;
import com.dravalix.seaweed.module.questions.model.ReleaseBean;
import com.dravalix.seaweed.module.questions.model.UploadFileDialog;
import com.dravalix.seaweed.widget.releasepicturegrid.MaterialAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题发布页面
 */
public class QuestionsReleaseActivity extends BaseActivity {

    private ImageButton ibReturn;
    private TextView tvAddFriend;
    private EditText etQuestions;
    private EditText etQuestionsDesc;
    private RecyclerView recyclerView;
    private ImageButton ibSelectClassify;
    private RecyclerView classifyRecyclerView;
    private MaterialAdapter selectImageAdapter;
    private SelectFileBottomDialog selectFileBottomDialog;
    private ReleaseBean releaseBean;
    /**
     * The grid adapter shows this list, and release assigns this same list object to
     * releaseBean.material.
     */
    private List<QuestionMaterialBean> materials = new ArrayList<>();
    private QuestionsClassifyAdapter questionsClassifyAdapter;
    private List<QuestionsClassifyListBean> questionsClassifyListBeanList = new ArrayList<>();
    /**
     * -1 means no category is chosen, and release stops with a toast while it stays -1.
     */
    private int classify_id = -1;
    private QuestionsReleaseUtils questionsReleaseUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.questions_release_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        tvAddFriend = findViewById(R.id.tv_add_friend);
        etQuestions = findViewById(R.id.et_questions);
        etQuestionsDesc = findViewById(R.id.et_questions_desc);
        recyclerView = findViewById(R.id.recycler_view);

        ibSelectClassify = findViewById(R.id.ib_select_classify);
        classifyRecyclerView = findViewById(R.id.classify_recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();

        // Added before the adapter is built, so the grid starts with one entry before anything is
        // picked. Tapping any grid cell opens the picker.
        materials.add(new QuestionMaterialBean());

        selectImageAdapter = new MaterialAdapter(mContext, materials);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,3));
        recyclerView.setAdapter(selectImageAdapter);
        questionsClassifyAdapter = new QuestionsClassifyAdapter(mContext, questionsClassifyListBeanList);
        classifyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        classifyRecyclerView.setAdapter(questionsClassifyAdapter);

        getClassify();
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(v -> closeActivity());
        ibSelectClassify.setOnClickListener(v -> openOrCloseClassify());
        tvAddFriend.setOnClickListener(v -> release());
        questionsClassifyAdapter.setOnItemClickListener((view, position, type) -> {
            // Tapping the category that is already selected does nothing. Any other row moves the
            // selection there.
            int id = questionsClassifyListBeanList.get(position).id;
            if(id != classify_id)
                selectClassify(position);
        });
        selectImageAdapter.setOnItemClickListener((view, position, type) -> {
            showSelectImageDialog();
        });
    }

    /**
     * The dialog is created once and reused. The callback is set again on every open, and each
     * picked item is appended through addData before the dialog is dismissed.
     */
    private void showSelectImageDialog() {
        if (selectFileBottomDialog == null)
            selectFileBottomDialog = SelectFileBottomDialog.newInstance("show_video");
        selectFileBottomDialog.setOnDataCallBack(data -> {
            selectImageAdapter.addData((QuestionMaterialBean) data);
                    selectFileBottomDialog.dismiss();
                })
                .show(getSupportFragmentManager(), "SelectFileBottomDialog");
    }

    private void openOrCloseClassify(){
        // The button's rotation serves as the open state: 90 means the list is shown. Any other
        // value is treated as closed, so a tap opens the list.
        if(ibSelectClassify.getRotation() == 90f){
            ibSelectClassify.setRotation(0f);
            classifyRecyclerView.setVisibility(View.GONE);
        }else{
            classifyRecyclerView.setVisibility(View.VISIBLE);
            ibSelectClassify.setRotation(90f);
        }
    }

    /**
     * Walks the whole list so that only the item at pos ends up with isSelected true and
     * classify_id holds its id. For example, pos 2 in a list of 4 selects item 2 and clears items
     * 0, 1 and 3.
     */
    public void selectClassify(int pos) {
        for(int i = 0;i<questionsClassifyListBeanList.size();i++){
            QuestionsClassifyListBean data = questionsClassifyListBeanList.get(i);
            if(pos == i) {
                classify_id = data.id;
                data.isSelected = true;
            } else
                data.isSelected = false;
        }
        questionsClassifyAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the title, then the description, then the category, and stops with a toast at the
     * first one missing. The text is trimmed first, so input made only of whitespace counts as
     * empty.
     */
    private void release() {
        String question_title = etQuestions.getText().toString().trim();
        if(TextUtils.isEmpty(question_title)) {
            ToastUtils.showToast(mContext,"输入你的问题……");
            return;
        }
        String describe = etQuestionsDesc.getText().toString().trim();
        if(TextUtils.isEmpty(describe)) {
            ToastUtils.showToast(mContext,"补充说明你的问题，会收到更多关注");
            return;
        }
        if(classify_id == -1){
            ToastUtils.showToast(mContext,"请选择分类");
            return;
        }
        // Built once and reused, so a later attempt overwrites the fields of the same bean.
        if (releaseBean == null)
            releaseBean = new ReleaseBean("questions_release");
        releaseBean.classify_id = classify_id;
        releaseBean.question_title = question_title;
        releaseBean.describe = describe;
        // This is the grid's own list, including the blank entry added in setViewData.
        releaseBean.material = materials;
        UploadFileDialog.newInstance(releaseBean)
                .setOnDataCallBack(new OnDataCallBack() {
                    @Override
                    public void callBack(Object data) {
                        // 发布成功，前往成功页面
                        goToQuestionsReleaseSuccess((QuestionsReleaseSuccessBean) data);
                    }
                })
                .show(getSupportFragmentManager(),"UploadFileDialog");

    }

    /**
     * finish removes this form, so going back from the success screen does not return to the
     * filled-in fields.
     */
    private void goToQuestionsReleaseSuccess(QuestionsReleaseSuccessBean questionsReleaseSuccessBean){
        Intent intent = new Intent(mContext, QuestionsReleaseSuccessActivity.class);
        intent.putExtra("QuestionsReleaseSuccess", questionsReleaseSuccessBean);
        startActivity(intent);
        openActivityAnimation();
        finish();
    }

    /**
     * Categories are appended without clearing the list first, and setViewData is the only caller.
     * On failure the list stays empty, so no category can be selected and release cannot get past
     * its category check.
     */
    private void getClassify(){
        Api.get("classify/tw_axq/", TAG, null, new OnServerCallBack<HttpResult<List<QuestionsClassifyListBean>>, List<QuestionsClassifyListBean>>() {
            @Override
            public void onSuccess(List<QuestionsClassifyListBean> data) {
                if(!ListUtil.isEmpty(data)){
                    questionsClassifyListBeanList.addAll(data);
                    questionsClassifyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (questionsReleaseUtils != null){
            questionsReleaseUtils.onDestroy();
            questionsReleaseUtils = null;
        }
    }
}
