/*
 * Shows a titled news list for one category. The RoutingBean passed in the intent supplies the
 * title and id, which are copied into an InformationTabListBean and handed to an
 * InformationHomeListFragment placed in fl_container.
 */
package com.dravalix.seaweed.information;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.bean.infomation.InformationTabListBean;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.seaweed.information.fragment.InformationHomeListFragment;

/**
 * 资讯列表
 * */
public class InformationListActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private RoutingBean routingBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra leaves routingBean null, which setViewData checks.
        routingBean = (RoutingBean)getIntent().getSerializableExtra("RoutingBean");
    }

    @Override
    protected void initView() {
        super.initView();
        this.titleLayout = this.findViewById(R.id.title_layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Without a RoutingBean the title is left unset and no fragment is added, because this is
        // the only place the list fragment is created.
        if(routingBean != null) {
            titleLayout.setTitle(routingBean.title);

            InformationTabListBean informationTabListBean = new InformationTabListBean();
            informationTabListBean.name = routingBean.title;
            informationTabListBean.id = routingBean.id;
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, InformationHomeListFragment.newInstance(informationTabListBean), "InformationHomeListFragment").commit();
        }
    }
}
