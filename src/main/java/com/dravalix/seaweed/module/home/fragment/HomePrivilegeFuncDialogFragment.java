/*
 * Shows a bottom dialog of function buttons for one privilege module, chosen by the "type" string
 * given to newInstance. initData fills stringList with fixed labels for one of four known modules
 * and adds one styled TextView per label, tagged with that label. A click reaches openFunc, which
 * dispatches on module and tag: the healthy module opens a web page directly or after fetching a
 * URL, sister-home opens an information list by tab id, tools opens a fixed page, and others show
 * a toast. onStart restyles the window as a dimmed panel at the bottom.
 */
package com.dravalix.seaweed.module.home.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dravalix.common.base.BaseDialogFragment;
import com.dravalix.common.bean.GetWebViewUrlBean;
import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.TabModel;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.information.InformationListActivity;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePrivilegeFuncDialogFragment extends BaseDialogFragment {
    private LinearLayout llContainer;
    private TextView tvCancel;

    private String moduleType;
    /**
     * Filled once in initData; a missing or unknown type leaves it empty, so no function buttons
     * are added.
     */
    private List<String> stringList = new ArrayList<>();
    private int textColor;
    private Drawable textBgDrawable;

    public static HomePrivilegeFuncDialogFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        HomePrivilegeFuncDialogFragment fragment = new HomePrivilegeFuncDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_privilege_func_dialog_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        llContainer = view.findViewById(R.id.ll_container);
        tvCancel = view.findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            moduleType = getArguments().getString("type");
            if (TextUtils.equals(moduleType, "privilege_seafarers_finance")) {
                stringList.add("余额查询");
                stringList.add("跨境结汇");
                stringList.add("在线转账");
                stringList.add("生活缴费");
                stringList.add("在线支付");
            } else if (TextUtils.equals(moduleType, "privilege_seafarers_healthy")) {
                stringList.add("春雨医生");
                stringList.add("中远海运专区");
            } else if (TextUtils.equals(moduleType, "privilege_seafarers_sister_home")) {
                stringList.add("高考志愿-大连海事");
                stringList.add("高考志愿-上海海事");
                stringList.add("高考志愿-武汉理工");
                stringList.add("高考志愿-集美大学");
                stringList.add("高考志愿-青岛海员");
            } else if (TextUtils.equals(moduleType, "privilege_seafarers_tools")) {
                stringList.add("实时船位查询");
                stringList.add("潮汐表");
                stringList.add("气象查询");
                stringList.add("BDI指数");
            }
        }
        // Both values are read by getTextView, so they must be set before the loop; every button
        // shares this one Drawable object.
        textColor = Color.parseColor("#ff333333");
        textBgDrawable = ContextCompat.getDrawable(context, R.drawable.shape_corners_21dp_solid_ffffff);
        for (int i = 0; i < stringList.size(); i++) {
            String name = stringList.get(i);
            TextView textView = getTextView(name);
            llContainer.addView(textView);
        }
    }

    private TextView getTextView(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(12.0f);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(textBgDrawable);
        // The label doubles as the tag that openFunc and its helpers compare, so the button text
        // and those string comparisons must match exactly.
        textView.setTag(text);
        // Height scales with screen width at 84 per 750: on a 1080-pixel-wide screen, 1080*84/750
        // = 120.96, which integer division truncates to 120.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GlobalData.widthPixels * 84 / 750));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFunc(v);
            }
        });
        return textView;
    }

    private void openFunc(View v) {
        if (v != null) {
            String tag = (String) v.getTag();

            // The healthy module handles two labels and shows a toast for any other; sister-home
            // and tools pass the label on; any other module, including finance, only shows a
            // toast.
            if (TextUtils.equals(moduleType, "privilege_seafarers_healthy")) {
                if (tag.equals("春雨医生")) {
                    // This label has no fixed URL; it is fetched from the server and opened
                    // asynchronously.
                    getWebViewUrl();
                } else if (tag.equals("中远海运专区")) {
                    String url = "https://taifuli.taikang.com/market/public/pages/index/index.html#/ylj/login";
                    RouteUtils.openWebViewActivity(context, url);
                } else {
                    ToastUtils.showToast(context, "功能暂未开放");
                }
            } else if (TextUtils.equals(moduleType, "privilege_seafarers_sister_home")) {
                jumpByType(tag);
            } else if (TextUtils.equals(moduleType, "privilege_seafarers_tools")) {
                seafarersTools(tag);
            } else {
                ToastUtils.showToast(context, "功能暂未开放");
            }
        }
    }

    private void jumpByType(String tag) {
        // TabModel.getTabId returns -1 when the label has no tab, and then a toast is shown
        // instead of navigating.
        int tabId = TabModel.getTabId(tag);
        if (tabId != -1) {
            RoutingBean routingBean = new RoutingBean();
            routingBean.title = tag;
            routingBean.id = tabId;
            Intent intent = new Intent(context, InformationListActivity.class);
            intent.putExtra("RoutingBean", routingBean);
            startActivity(intent);
            openActivityAnimation();
        } else {
            ToastUtils.showToast(context, "功能尚未开通");
        }
    }

    private void seafarersTools(String tag) {
        // The url stays empty when the label matches none of the four tool names, and then nothing
        // happens, with no toast.
        String url = "";
        if (tag.equals("实时船位查询")) {
            url = "http://weixin.shipxy.com/Shipxy/Index?openid=YOUR_OPENID";
        } else if (tag.equals("潮汐表")) {
            url = "http://wap.ocean.cnss.com.cn/";
        } else if (tag.equals("气象查询")) {
            url = "http://typhoon.nmc.cn/mobile.html";
        } else if (tag.equals("BDI指数")) {
            url = "http://203.0.113.10:8080/marinecirclenews/m/index_his.jsp";
        }
        if (!TextUtils.isEmpty(url)) {
            RouteUtils.openWebViewActivity(context, url);
        }
    }

    private void getWebViewUrl() {
        Api.get("users/c_yu/", TAG, null, new OnServerCallBack<HttpResult<GetWebViewUrlBean>, GetWebViewUrlBean>() {
            @Override
            public void onSuccess(GetWebViewUrlBean data) {
                if (data != null && data.cyu_h5_url != null) {
                    String url = "";
                    // A value made only of digits is not treated as a URL and opens nothing.
                    if (!TextUtils.isDigitsOnly(data.cyu_h5_url)) {
                        url = data.cyu_h5_url;
                        RouteUtils.openWebViewActivity(context, url);
                    }
                }
            }

            // A failed request shows nothing and leaves the dialog open.
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shapes show in place of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
            WindowManager manager = window.getWindowManager();
            Display display = manager.getDefaultDisplay();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.dimAmount = 0.55f;
            wlp.windowAnimations = R.style.BottomDialog_AnimationStyle;
            // Width is 192/375 of the display width: a 1080-pixel display gives 1080*192/375 =
            // 552.96, which the cast truncates to 552.
            wlp.width = (int) (display.getWidth() * 192 / 375f);
            window.setAttributes(wlp);
        }
    }
}
