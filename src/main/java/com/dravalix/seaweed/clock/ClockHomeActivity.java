/*
 * Builds the check-in home screen: the user's rank and port count, avatar and nickname, current
 * location text, and a paged list of the user's past check-ins. Paging runs through
 * SmartRefreshLayout and the shared nextPageUrl field: a pull-refresh clears it and reloads the
 * first page, and load-more fetches that URL and appends. Checking in opens a ship-name dialog and
 * queries the server; success routes to "journal_release" with the returned ship bean, and a
 * ship-name failure with code -2 reopens the dialog asking for an MMSI. Location needs a
 * permission grant, then MapUtils starts locating, and an EventBus "location_success" event fills
 * the location text while the activity is registered between onStart and onDestroy.
 */
package com.dravalix.seaweed.clock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.clock.ClockListBean;
import com.dravalix.common.bean.clock.ClockListWrapperBean;
import com.dravalix.common.bean.clock.ClockRankInfoBean;
import com.dravalix.common.bean.clock.ClockShipBean;
import com.dravalix.common.callback.OnItemClickListener;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.config.MyApp;
import com.dravalix.common.map.MapUtils;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.clock.adapter.MeClockAdapter;
import com.dravalix.seaweed.yrouterannotation.Route;
import com.dravalix.seaweed.yrouterapi.YRouter;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打卡首页
 */
@Route("router_clock_home")
public class ClockHomeActivity extends BaseActivity {

    private TextView tvClockRank;
    private TextView tvPortCount;
    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvLocation;
    private TextView tvClockIn;
    private MeClockAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list shared by reference with the adapter, so it is only mutated in place with
     * clear/addAll and then the adapter is notified; reassigning the field would detach it from
     * what is displayed.
     */
    private List<ClockListBean> mDataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * URL of the next list page, where empty means no further page; refresh resets it,
     * getClockList sets it only when the server returns a non-empty next, and getMoreClockList
     * overwrites it on every success.
     */
    private String nextPageUrl = "";
    private LinearLayout llRanking;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock_home;
    }

    @Override
    protected void initView() {
        super.initView();
        tvClockRank = (TextView) findViewById(R.id.tv_clock_rank);
        tvPortCount = (TextView) findViewById(R.id.tv_port_count);
        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvClockIn = (TextView) findViewById(R.id.tv_clock_in);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llRanking = (LinearLayout) findViewById(R.id.ll_ranking);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // The adapter receives this same mDataList instance, and setListener dereferences adapter,
        // so setListener depends on this method having run first.
        adapter = new MeClockAdapter(mContext, mDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        //获取打卡排名
        getClockRankInfo();
        // The rank request is asynchronous and updates its views whenever it returns, while user
        // info is read synchronously from GlobalData; location starts next, either at once or
        // after a permission grant.
        setUserInfo();

        //开始获取定位
        applyLocationWithPermissions();
    }

    private void setUserInfo() {
        // With no userBean the avatar and name views keep their layout defaults; an empty avatar
        // URL skips the image load, but the nickname is set whenever userBean exists.
        if(GlobalData.userBean != null){
            if (!TextUtils.isEmpty(GlobalData.userBean.avatar)) {
                ImageLoadUtils.loadCircleImage(mContext, ivUserAvatar, GlobalData.userBean.avatar);
            }
            tvUserName.setText(GlobalData.userBean.nickname);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                // The clicked position indexes mDataList directly because it is the list the
                // adapter shows; the bean goes out under "ClockListBean", the key
                // ClockPortDetailActivity reads.
                ClockListBean clockListBean = mDataList.get(position);
                Intent intent = new Intent(mContext, ClockPortDetailActivity.class);
                intent.putExtra("ClockListBean", clockListBean);
                startActivity(intent);
                openActivityAnimation();
            }
        });

        llRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check-in starts in ship-name mode; the MMSI dialog is only reached through
                // the failure path in clock.
                clockByShipName();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing the page URL first means that if the first page reports no next,
                // load-more stays disabled instead of reusing a stale URL.
                nextPageUrl = "";
                getClockList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more only issues a request when a next-page URL is known.
                if (!TextUtils.isEmpty(nextPageUrl)) {
                    getMoreClockList();
                }
            }
        });
        // autoRefresh fires the refresh listener registered above, which performs the initial list
        // load, so it has to come after that registration.
        refreshLayout.autoRefresh();
    }

    private void testClock() {
        ClockShipBean clockShipBean = new ClockShipBean();
        clockShipBean.mmsi = 477302100;
        clockShipBean.ship_name = "(u'GRANDE ISLAND',)";
        clockShipBean.prot = "崇明";
        YRouter.getInstance().action("journal_release").with(mContext).param("ClockShipBean",clockShipBean).navigation();
    }

    /**
     * 通过船名打卡
     */
    private void clockByShipName() {
        // The dialog's listener reuses the third callback argument to carry the entered text,
        // which is passed on as the search term.
        InputShipNameDialogFragment inputShipNameDialogFragment = InputShipNameDialogFragment.newInstance(InputShipNameDialogFragment.DIALOG_TYPE_SHIP_NAME);
        inputShipNameDialogFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                clock(InputShipNameDialogFragment.DIALOG_TYPE_SHIP_NAME, type);
            }
        }).show(getSupportFragmentManager(), "InputShipNameDialogFragment");
    }

    /**
     * 通过mmsi打卡
     */
    private void clockByMMSI() {
        // Same flow as clockByShipName but in MMSI mode, so clock sends the input as the "mmsi"
        // parameter.
        InputShipNameDialogFragment inputShipNameDialogFragment = InputShipNameDialogFragment.newInstance(InputShipNameDialogFragment.DIALOG_TYPE_MMSI);
        inputShipNameDialogFragment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                clock(InputShipNameDialogFragment.DIALOG_TYPE_MMSI, type);
            }
        }).show(getSupportFragmentManager(), "InputShipNameDialogFragment");
    }

    /**
     * 0 通过船名搜索打卡
     * 1 通过mmsi 打卡
     */
    private void clock(final int dialogType, String ship_name) {
        // dialogType picks the endpoint and parameter name: DIALOG_TYPE_MMSI sends "mmsi" to
        // SHIP_CHECK_MMSI, and any other value sends "kw" to SHIP_CHECK_KW; for example
        // clock(DIALOG_TYPE_SHIP_NAME, "ABC") requests SHIP_CHECK_KW with kw=ABC.
        HttpParams httpParams = new HttpParams();
        String url;
        if (dialogType == InputShipNameDialogFragment.DIALOG_TYPE_MMSI) {
            url = HttpUrlList.SHIP_CHECK_MMSI;
            httpParams.put("mmsi", ship_name);
        } else {
            url = HttpUrlList.SHIP_CHECK_KW;
            httpParams.put("kw", ship_name);
        }
        Api.get(url, TAG, httpParams, new OnServerCallBack<HttpResult<ClockShipBean>, ClockShipBean>() {
            @Override
            public void onSuccess(ClockShipBean result) {
                // The resolved ship bean is handed to the "journal_release" route under
                // "ClockShipBean".
                YRouter.getInstance().action("journal_release").with(mContext).param("ClockShipBean", result).navigation();
            }

            @Override
            public void onFailure(int code, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showToast(mContext, errMsg);
                }
                // Only a ship-name lookup failing with code -2 falls back to the MMSI dialog; an
                // MMSI failure only shows its message, so the two dialogs cannot loop into each
                // other.
                if (dialogType == InputShipNameDialogFragment.DIALOG_TYPE_SHIP_NAME && code == -2) {
                    clockByMMSI();
                }
            }
        });
    }

    /**
     * 跳转到打卡港口详情
     */
    private void gotoRanking() {
        Intent intent = new Intent(mContext, ClockPortDetailActivity.class);
        startActivity(intent);
        openActivityAnimation();
    }


    public void getClockRankInfo() {
        // A failed rank request is ignored, so the rank views keep whatever they showed before.
        Api.get(HttpUrlList.CLOCK_RANK, TAG, null, new OnServerCallBack<HttpResult<ClockRankInfoBean>, ClockRankInfoBean>() {

            @Override
            public void onSuccess(ClockRankInfoBean result) {
                updateRank(result);

            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });

    }

    private void updateRank(ClockRankInfoBean result) {
        if (result != null) {
            // The display strings are built by the bean's own formatters; a null result leaves
            // both views unchanged.
            tvClockRank.setText(result.getRankStr());
            tvPortCount.setText(result.getClockCountStr());
        }
    }


    public void getClockList() {
        // First page of the check-in list, requested without parameters; later pages use the
        // server-supplied next URL instead.
        Api.get(HttpUrlList.CLOCK, TAG, null, new OnServerCallBack<HttpResult<ClockListWrapperBean>, ClockListWrapperBean>() {

            @Override
            public void onSuccess(ClockListWrapperBean result) {
                // The refresh indicator is stopped on both success and failure so the header never
                // stays spinning.
                refreshLayout.finishRefresh();
                // An empty next disables load-more and leaves nextPageUrl untouched, which after a
                // pull-refresh is the empty value set by the listener.
                if (TextUtils.isEmpty(result.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    nextPageUrl = result.next;
                }

                // A first-page load replaces the list rather than appending, so refreshing never
                // duplicates rows; a null or empty results field leaves the list empty.
                mDataList.clear();
                if (!ListUtil.isEmpty(result.results)) {
                    mDataList.addAll(result.results);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String errMsg) {
                refreshLayout.finishRefresh();
            }
        });

    }

    public void getMoreClockList() {
        // getPageList takes the complete next URL as returned by the server, so no endpoint or
        // parameters are added here.
        Api.getPageList(nextPageUrl, TAG, new OnServerCallBack<HttpResult<ClockListWrapperBean>, ClockListWrapperBean>() {

            @Override
            public void onSuccess(ClockListWrapperBean result) {
                refreshLayout.finishLoadMore();
                if (TextUtils.isEmpty(result.next)) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Assigned unconditionally, so the last page stores an empty value and the
                // load-more listener stops issuing requests.
                nextPageUrl = result.next;
                if (!ListUtil.isEmpty(result.results)) {
                    // Later pages are appended to the rows already shown.
                    mDataList.addAll(result.results);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String errMsg) {
                refreshLayout.finishLoadMore();
            }
        });

    }

    /**
     * 申请定位权限
     **/
    private void applyLocationWithPermissions() {
        //检查该权限是否已经获取
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        //权限是否已经 授权 GRANTED---授权 DINIED---拒绝
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            //如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else {
            // When coarse location is already granted, locating starts at once; otherwise the
            // request uses code 100, and onRequestPermissionsResult starts locating only after a
            // grant.
            startLocation();
        }
    }


    /**
     * 授权结果的回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array or a denial means locating never starts and the location
            // text is left unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            }
        }
    }


    private void startLocation() {
        // The application context is passed to MapUtils rather than this activity.
        MapUtils.getInstance(MyApp.context).startLocation();
    }

    /**
     * Delivered on the main thread because it writes to a view; the text comes from
     * GlobalData.USER_ADDRESS, not from the event itself, and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.tag.equals("location_success")) {
                tvLocation.setText(GlobalData.USER_ADDRESS);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible while unregistering happens only in
        // onDestroy, so the isRegistered check avoids EventBus rejecting a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 页面销毁时 注销EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
