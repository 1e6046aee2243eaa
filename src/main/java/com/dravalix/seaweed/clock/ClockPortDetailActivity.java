/*
 * Shows one check-in port, chosen by the ClockListBean extra that ClockHomeActivity passes in.
 * initData pulls the port name from that bean, and setViewData then sends two independent
 * requests. One returns the user's own check-in time and media plus a short rank list for the
 * port, the other a gift title and H5 link shown as a row that opens WebViewActivity. "See all"
 * forwards the same bean to ClockRankingListActivity for the full ranking.
 */
package com.dravalix.seaweed.clock;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.clock.ClockListBean;
import com.dravalix.common.bean.clock.ClockPortDetailBean;
import com.dravalix.common.bean.clock.ClockRankListBean;
import com.dravalix.common.bean.clock.GiftListBean;
import com.dravalix.common.bean.clock.MyClockBean;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.common.widget.TitleLayout;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.clock.adapter.ClockRankListAdapter;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡港口
 */
public class ClockPortDetailActivity extends BaseActivity {

    private TitleLayout flTitle;
    private ShowVideoOrImageListLayout recyclerViewImageList;
    private TextView tvClockTime;
    private RecyclerView recyclerView;
    private ClockRankListAdapter adapter;
    private List<ClockRankListBean> mDataList = new ArrayList<>();
    private TextView tvSeeAllRanking;
    private TextView tvGiftTitle;
    private TextView tvPortName;
    private ClockListBean clockListBean;
    /**
     * Port sent to the detail request; it stays empty when the activity is started without a
     * ClockListBean extra, such as from a plain Intent.
     */
    private String port = "";
    private LinearLayout llGift;
    private String giftUrl = "";
    private String giftTitle = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock_port_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        clockListBean = (ClockListBean) getIntent().getSerializableExtra("ClockListBean");
        if (clockListBean != null) {
            port = clockListBean.port;
        }

    }

    @Override
    protected void initView() {
        super.initView();
        flTitle = (TitleLayout) findViewById(R.id.fl_title);
        recyclerViewImageList = (ShowVideoOrImageListLayout) findViewById(R.id.recycler_view_image_list);
        tvClockTime = (TextView) findViewById(R.id.tv_clock_time);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvSeeAllRanking = (TextView) findViewById(R.id.tv_see_all_ranking);
        llGift = (LinearLayout) findViewById(R.id.ll_gift);
        tvGiftTitle = (TextView) findViewById(R.id.tv_gift_title);
        tvPortName = (TextView) findViewById(R.id.tv_port_name);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // KEY_RANKING_HOME selects the adapter's short-list mode here, while the full ranking
        // screen uses the default constructor.
        adapter = new ClockRankListAdapter(mContext, mDataList, ClockRankListAdapter.KEY_RANKING_HOME);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Both requests fire together and update separate views, so their responses may arrive in
        // either order.
        getDetail();
        getGift();
        if (clockListBean != null) {
            // The title is the port name followed by a fixed suffix, and the ranking caption comes
            // from the bean's own formatter; without the bean both keep their layout text.
            flTitle.setTitle(clockListBean.port + "打卡港");
            tvPortName.setText(clockListBean.getClockPortRankStr());
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        tvSeeAllRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRankingList();
            }
        });
        llGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at tap time, so the page opened reflects the latest getGift
                // response; they remain empty until that request succeeds.
                Intent intent = new Intent(mContext, WebViewActivity.class);

                WebViewBean bean = new WebViewBean();

                bean.url = giftUrl;
                bean.id = 0;
                bean.title = giftTitle;
                intent.putExtra("WebViewBean", bean);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    private void gotoRankingList() {
        Intent intent = new Intent(mContext, ClockRankingListActivity.class);
        intent.putExtra("ClockListBean", clockListBean);
        startActivity(intent);
        openActivityAnimation();
    }

    private void getDetail() {
        HttpParams httpParams = new HttpParams();
        // The port from the incoming bean is the only query parameter.
        httpParams.put("port", port);
        Api.get(HttpUrlList.CLOCK_PROT_DETAILS, TAG, httpParams, new OnServerCallBack<HttpResult<ClockPortDetailBean>, ClockPortDetailBean>() {

            @Override
            public void onSuccess(ClockPortDetailBean result) {
                // My-clock info and the rank list are updated independently, so a response missing
                // one section leaves that section's views as they were.
                if (result != null) {
                    if (result.my_clock != null) {
                        updateMyClockInfo(result.my_clock);
                    }
                    // An empty or missing rank list does not clear rows already shown.
                    if (!ListUtil.isEmpty(result.clock)) {
                        updateClockRank(result.clock);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });

    }

    private void updateClockRank(List<ClockRankListBean> clock) {
        // The list is replaced in place because the adapter holds this same instance.
        mDataList.clear();
        mDataList.addAll(clock);
        adapter.notifyDataSetChanged();
    }

    private void updateMyClockInfo(MyClockBean myClock) {
        // The time string is shown as the server sent it, and the media list goes straight to the
        // image/video grid.
        tvClockTime.setText(myClock.create_time);
        recyclerViewImageList.setData(myClock.material);
    }

    private void getGift() {
        Api.get(HttpUrlList.GIFT, TAG, null, new OnServerCallBack<HttpResult<GiftListBean>, GiftListBean>() {
            @Override
            public void onSuccess(GiftListBean result) {
                if (result != null) {
                    // URL and title are cached in fields for the gift row's click handler.
                    giftUrl = result.h5_url;
                    giftTitle = result.title;
                    tvGiftTitle.setText(giftTitle);
                    // The gift row is made VISIBLE only when a link exists and set GONE otherwise;
                    // a failed request changes nothing.
                    if (!TextUtils.isEmpty(giftUrl)) {
                        llGift.setVisibility(View.VISIBLE);
                    } else {
                        llGift.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });
    }
}
