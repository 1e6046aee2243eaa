/*
 * Shows a titled screen whose title comes from a RoutingBean passed in as a serializable intent
 * extra.
 */
package com.dravalix.seaweed.module.questions;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.R;

public class QuestionListActivity extends BaseActivity {
    private RoutingBean routingBean;

    private TitleLayout titleLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_list;
    }

    @Override
    protected void initData() {
        super.initData();
        routingBean = (RoutingBean) getIntent().getSerializableExtra("RoutingBean");
    }

    @Override
    protected void initView() {
        super.initView();
        titleLayout = findViewById(R.id.title_layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Without that extra, the title is left as the layout sets it.
        if (routingBean != null) {
            titleLayout.setTitle(routingBean.title);
        }
    }
}
