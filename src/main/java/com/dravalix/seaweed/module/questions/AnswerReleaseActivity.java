/*
 * Collects the text of a new answer and optional attached media for the question whose id arrives
 * in the intent, then hands both to an upload dialog. Files picked in the bottom dialog are added
 * through the adapter. release() checks the text and fills a reused ReleaseBean. When the upload
 * dialog reports completion, the activity posts answer_success on EventBus and closes.
 */
package com.dravalix.seaweed.module.questions;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.widget.SelectFileBottomDialog;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.model.ReleaseBean;
import com.dravalix.seaweed.module.questions.model.UploadFileDialog;
import com.dravalix.seaweed.widget.releasepicturegrid.MaterialAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AnswerReleaseActivity extends BaseActivity {
    /**
     * The same list object is given to the adapter and, in release(), to ReleaseBean.material;
     * setViewData puts one empty bean into it before the adapter is built.
     */
    private List<QuestionMaterialBean> materials = new ArrayList<>();
    private SelectFileBottomDialog selectFileBottomDialog;
    private MaterialAdapter selectImageAdapter;
    private ReleaseBean releaseBean;
    private int question_id = 0;

    /*==============View======================*/
    private TitleLayout flTitle;
    private EditText etQuestionsDesc;
    private RecyclerView recyclerView;


    @Override
    protected int getLayoutId() {
        return R.layout.answer_release_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Becomes 0 when the intent has no question_id extra.
        question_id = getIntent().getIntExtra("question_id", 0);
    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = findViewById(R.id.fl_title);
        etQuestionsDesc = findViewById(R.id.et_questions_desc);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        materials.add(new QuestionMaterialBean());
        selectImageAdapter = new MaterialAdapter(mContext, materials);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(selectImageAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        //发布
        flTitle.setOnSaveListener(type -> release());
        //选择图片
        selectImageAdapter.setOnItemClickListener((view, position, type) -> {
            showSelectImageDialog();
        });

    }

    /*
     * 选择图片
     * */
    private void showSelectImageDialog() {
        // The dialog is built once and reused, and its callback is set again each time before
        // show.
        if (selectFileBottomDialog == null) {
            selectFileBottomDialog = SelectFileBottomDialog.newInstance("show_video");
        }
        selectFileBottomDialog.setOnDataCallBack(data -> {
            // The callback data is cast to QuestionMaterialBean, so the dialog must deliver that
            // type.
            selectImageAdapter.addData((QuestionMaterialBean) data);
            selectFileBottomDialog.dismiss();
        })
                .show(getSupportFragmentManager(), "SelectFileBottomDialog");
    }

    /*
     * 发布回答
     * */
    private void release() {
        // Whitespace-only input trims to empty and is refused with a toast.
        String content = etQuestionsDesc.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, "输入回答的内容……");
            return;
        }
        // Created on the first valid tap and reused afterwards, with content, question_id and
        // material overwritten each time.
        if (releaseBean == null) {
            releaseBean = new ReleaseBean("answer_release");
        }
        releaseBean.content = content;
        releaseBean.question_id = question_id;
        releaseBean.material = materials;
        UploadFileDialog.newInstance(releaseBean)
                .setOnDataCallBack(new OnDataCallBack() {
                    @Override
                    public void callBack(Object data) {
                        EventBus.getDefault().post(new MessageEvent<>("answer_success"));
                        closeActivity();
                    }
                })
                .show(getSupportFragmentManager(), "UploadFileDialog");
    }
}
