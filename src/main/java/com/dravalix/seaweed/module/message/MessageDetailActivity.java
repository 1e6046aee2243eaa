/*
 * Shows one message: its title and content come from the message_title and message_content intent
 * extras and are put into two text views. setViewData relies on initData and initView having run
 * before it, since it uses the strings and views they fill.
 */
package com.dravalix.seaweed.module.message;

import android.widget.TextView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.seaweed.R;

/**
 * 消 息 详 情
 */
public class MessageDetailActivity extends BaseActivity {
    private String message_title;
    private String message_content;

    private TextView tvTitle;
    private TextView tvContent;

    @Override
    protected int getLayoutId() {
        return R.layout.message_detail_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        message_title = getIntent().getStringExtra("message_title");
        message_content = getIntent().getStringExtra("message_content");
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        tvTitle.setText(message_title);
        tvContent.setText(message_content);
    }
}
