/*
 * Edits one profile field. The key and current value arrive as the "user_key" and "user_value"
 * extras, and the value fills the text box. Saving from the title bar sends the trimmed text under
 * that key through UserBasicInfoUtils, and the screen closes when the callback fires.
 */
package com.dravalix.seaweed.module.me;

import android.text.TextUtils;
import android.widget.EditText;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.me.model.UserBasicInfoUtils;

/**
 * @Description: (基本信息修改)
 */
public class MeBasicInfoEditActivity extends BaseActivity {
    private String userKey;
    private String userValue;
    private TitleLayout flTitle;
    private EditText etContent;
    private UserBasicInfoUtils userBasicInfoUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.me_basic_info_edit_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        userKey = getIntent().getStringExtra("user_key");
        userValue = getIntent().getStringExtra("user_value");
    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = findViewById(R.id.fl_title);
        etContent = findViewById(R.id.et_content);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        etContent.setText(userValue);
    }

    @Override
    protected void setListener() {
        super.setListener();
        flTitle.setOnSaveListener(type -> submitData());
    }

    private void submitData() {
        String content = etContent.getText().toString().trim();
        // Blank or whitespace-only input shows a toast and sends nothing, so a field cannot be set
        // to empty from here.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(mContext, "请输入内容……");
            return;
        }
        if (userBasicInfoUtils == null) {
            userBasicInfoUtils = UserBasicInfoUtils.newInstance(mContext);
        }
        // The screen closes only after the callback; MeBasicInfoActivity then reloads the profile
        // in onResume.
        userBasicInfoUtils.setOnDataCallBack(new OnDataCallBack() {
            @Override
            public void callBack(Object data) {
                closeActivity();
            }
        }).updateBasicInfo(userKey, content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper so a request still in progress does not call closeActivity on a
        // finished activity.
        if (userBasicInfoUtils != null) {
            userBasicInfoUtils.onDestroy();
            userBasicInfoUtils = null;
        }
    }
}
