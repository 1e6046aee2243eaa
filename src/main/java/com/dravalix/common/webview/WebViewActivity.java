/*
 * Hosts a web page described by a WebViewBean taken from the intent and sends a JWT Authorization
 * header when loading pages on the starting URL's host. setViewData needs the bean that initData
 * reads: it configures the WebView, loads the URL with the header and, for the information-detail
 * route, also fetches the article so the share button can fill a ShareModel. setListener wires the
 * back button, the progress bar, the share button and a WebViewClient that records the current URL
 * and decides how each navigation is loaded. A JavaScript bridge lets the page read the token and
 * the article id, and it hands the token only to pages on the starting host.
 */
package com.dravalix.common.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravalix.common.R;
import com.dravalix.common.Share2Activity;
import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.infomation.InformationListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    private ImageButton ibReturn;
    private TextView tvTitle;
    private ImageButton ibMore;
    private WebView webView;
    private ProgressBar myProgress;
    /**
     * Must be non-null from initData on, because setViewData, the share button and the bridge use
     * it without checks.
     */
    private WebViewBean webViewBean;

    /**
     * Headers passed to loadUrl. interceptUrl sends them only to the starting host.
     */
    private Map<String, String> header = new HashMap<>();
    /**
     * Filled asynchronously by getInformationDetail and stays null until that request succeeds.
     * Until then the share button leaves the content, title, image and video fields of the
     * ShareModel unset.
     */
    private InformationListBean informationListBean;
    /**
     * Written by onPageStarted on the UI thread and read by the JavaScript bridge, which WebView
     * calls on its own background thread; volatile makes the write visible there.
     */
    private volatile String currentUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.web_view_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        webViewBean = (WebViewBean) getIntent().getSerializableExtra("WebViewBean");
    }

    @Override
    protected void initView() {
        super.initView();
        ibReturn = findViewById(R.id.ib_return);
        tvTitle = findViewById(R.id.tv_title);
        ibMore = findViewById(R.id.ib_more);
        webView = findViewById(R.id.web_view);
        myProgress = findViewById(R.id.my_progress);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE sends every load to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 自动播放音频问题
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The header value is built once from the token at this moment, while h5GetAppToken reads
        // GlobalData.TOKEN on each call.
        header.put("Authorization", "JWT " + GlobalData.TOKEN);
        if (TextUtils.equals(webViewBean.routingType, "router_information_detail")) {
            // The detail request starts before the page load and runs alongside it.
            header.put("infomationId", String.valueOf(webViewBean.id));
            getInformationDetail();
        }
        // The bridge is added before loadUrl because an injected object only appears to pages
        // loaded after it is added.
        webView.addJavascriptInterface(new JsToAndroid(), "JsToAndroid");
        webView.loadUrl(webViewBean.url, header);
        tvTitle.setText(webViewBean.title);

        if (TextUtils.equals(webViewBean.routingType, "router_information_detail")) {
            ibMore.setVisibility(View.VISIBLE);
        } else {
            ibMore.setVisibility(View.GONE);
        }
    }

    private void getInformationDetail() {
        // The result is only stored. A failure is ignored and leaves informationListBean null.
        Api.get(HttpUrlList.NEWS + webViewBean.id, TAG, null, new OnServerCallBack<HttpResult<InformationListBean>, InformationListBean>() {
            @Override
            public void onSuccess(InformationListBean informationListBean) {
                WebViewActivity.this.informationListBean = informationListBean;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides; any lower value, say 40, shows the bar and sets it to 40.
                if (newProgress == 100) {
                    myProgress.setVisibility(View.GONE);
                } else {
                    myProgress.setVisibility(View.VISIBLE);
                    myProgress.setProgress(newProgress);
                }
            }
        });

        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareModel shareModel = new ShareModel();
                if (informationListBean != null) {
                    shareModel.share_content = informationListBean.news_content;
                    shareModel.share_title = informationListBean.news_title;
                    shareModel.share_image = informationListBean.getShareImage();
                    shareModel.share_video = informationListBean.getShareVideo();
                }

                Intent intent = new Intent(mContext, Share2Activity.class);
                intent.putExtra("ShareModel", shareModel);
                // The share link is built from the bean id alone, so it is set even when the
                // detail fetch has not returned.
                shareModel.shareUrl = HttpUrlList.NEWS_DETAIL + webViewBean.id + "&isShare=1";
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL of each page as it starts loading, so h5GetAppToken checks the
                // host of the page currently shown.
                currentUrl = url;
                Log.d(TAG, "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);
            }

            // Both overloads route through interceptUrl. The String overload serves platforms
            // before API 24 and the request overload serves later ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return interceptUrl(request.getUrl().toString());
            }
        });
    }

    /**
     * Returns true in every case, so the WebView never follows a link by itself. Alipay schemes go
     * to an external app, http and https are loaded again here through loadUrl, and any other
     * scheme is dropped. Loading again is how same-host navigations get the header attached.
     */
    private boolean interceptUrl(String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            openAliPay(url);
            return true;
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            // Only same-host pages get the Authorization header. Pages on other hosts load without
            // it, so the token is not sent to them.
            if (isSameHost(url)) {
                webView.loadUrl(url, header);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
        return true;
    }

    /**
     * Compares hosts case-insensitively against the starting URL. Any null input, or a URL without
     * a host, gives false.
     */
    private boolean isSameHost(String url) {
        if (url == null || webViewBean == null || webViewBean.url == null) {
            return false;
        }
        String host = Uri.parse(webViewBean.url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void openAliPay(String url) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the scheme, and
            // the catch turns that into an install prompt.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage("未检测到支付宝客户端，请安装后重试。")
                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the Alipay download page in whatever app
                            // handles the link.
                            Uri alipayUrl = Uri.parse("https://d.alipay.com");
                            startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so it steps through web history first. Returning true
        // stops the default handling, which would finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * closeActivity runs only once the WebView has no history left.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    class JsToAndroid {

        // 返回token
        @JavascriptInterface
        public String h5GetAppToken() {
            // A page reached on another host gets an empty string instead of the token.
            if (!isSameHost(currentUrl)) {
                return "";
            }
            return "JWT " + GlobalData.TOKEN;
        }

        // 返回资讯id
        @JavascriptInterface
        public int h5GetInformationId() {
            // No host check here: any page can read the id, and for routes other than information
            // detail it is whatever id the bean carries.
            return webViewBean.id;
        }
    }
}
