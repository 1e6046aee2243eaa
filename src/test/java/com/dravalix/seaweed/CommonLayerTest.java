/*
 * Exercises the request layer end to end and two shared screens. Requests go through Api either to
 * the shared test server or to a one-off local HttpServer built by fake, and each outcome lands in
 * a Result, which records the data on success or the code and message on failure. await blocks on
 * Result.code, so every asynchronous case needs that field set before its assertions run. The
 * offline case sets it without any wait. The last two tests build the web page and image preview
 * activities from their intent extras and check what they show.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.infomation.InformationListWrapperBean;
import com.dravalix.common.callback.JsonCallBackImpl;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.common.widget.PhotoViewPager;
import com.dravalix.common.widget.imagepreview.ImagePreviewActivity;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The request layer (Api, OnServerCallBack, JsonCallBackImpl) and the common screens. */
public class CommonLayerTest extends AppTest {

    /** Records what a request handed back; T is read as the body's type, as in the app. */
    static class Result<T, V> extends OnServerCallBack<T, V> {
        /**
         * Set only by onSuccess, so it stays null after a failure.
         */
        V data;
        /**
         * Doubles as the completion flag that await polls: it stays null until either callback
         * runs, becomes 0 on success, or takes the failure code.
         */
        Integer code;
        String msg;

        @Override
        public void onSuccess(V data) {
            this.data = data;
            // Success is marked with 0 so that await also stops when the delivered data is itself
            // null.
            code = 0;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /** A server answering any path with the status and body given in the query. */
    private static String fake(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, so several servers in one test never clash. The
        // handler ignores the path and method and answers every request the same way.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means no body, whereas 0 would mean a chunked body of
            // unknown length. An empty body therefore really reaches the client empty.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange completes the response; without it the client would keep
            // waiting for the body to end.
            exchange.close();
        });
        http.start();
        // The port is read back after start because only then is the chosen port known. The root
        // URL with its trailing slash is what getPageList is given.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private static <T, V> Result<T, V> await(Result<T, V> result) {
        // Both callbacks set code, so this returns on success or failure alike.
        waitUntil(() -> result.code != null);
        return result;
    }

    @Test
    public void listPagesThroughNext() {
        signIn(newMobile());
        // The trailing {} makes an anonymous subclass, which keeps the type arguments in its class
        // signature, where they can be read as the body's type.
        Result<HttpResult<InformationListWrapperBean>, InformationListWrapperBean> first = new Result<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {};
        Api.get(HttpUrlList.NEWS, "t", null, first);
        await(first);
        // The first page holds ten results, and next is an absolute URL on the same test server
        // that can be requested as it is.
        assertEquals(10, first.data.results.size());
        assertTrue(first.data.next.startsWith(server.baseUrl()));

        Result<HttpResult<InformationListWrapperBean>, InformationListWrapperBean> second = new Result<HttpResult<InformationListWrapperBean>, InformationListWrapperBean>() {};
        Api.getPageList(first.data.next, "t", second);
        await(second);
        // The second page carries the remainder; with a count of 13 it would hold 3. An empty next
        // marks the last page.
        assertEquals(first.data.count - 10, second.data.results.size());
        assertEquals("", second.data.next);
    }

    @Test
    public void errorCodeWinsOverCode() throws Exception {
        Result<HttpResult<Object>, Object> both = new Result<HttpResult<Object>, Object>() {};
        // The body has both a code of 7 and an error_code of 3; the failure is expected to report
        // 3 along with the body's msg.
        Api.getPageList(fake(200, "{\"code\":7,\"error_code\":3,\"msg\":\"m\"}"), "t", both);
        await(both);
        assertEquals(3, (int) both.code);
        assertEquals("m", both.msg);

        Result<HttpResult<Object>, Object> codeOnly = new Result<HttpResult<Object>, Object>() {};
        // An error_code of 0 does not take precedence, so the plain code 7 is reported instead.
        Api.getPageList(fake(200, "{\"code\":7,\"error_code\":0}"), "t", codeOnly);
        assertEquals(7, (int) await(codeOnly).code);
    }

    @Test
    public void emptyBodyAndUnreadableBodyAndFailingSuccess() throws Exception {
        Result<HttpResult<Object>, Object> empty = new Result<HttpResult<Object>, Object>() {};
        // A 200 answer with no body at all is expected to fail with -104 rather than reach
        // onSuccess.
        Api.getPageList(fake(200, ""), "t", empty);
        assertEquals(-104, (int) await(empty).code);

        Result<HttpResult<Object>, Object> html = new Result<HttpResult<Object>, Object>() {};
        // This test-server page does not parse as the expected JSON reply and is expected to fail
        // with -101.
        Api.getPageList(server.baseUrl() + "news_detail/?id=1", "t", html);
        assertEquals(-101, (int) await(html).code);

        signIn(newMobile());
        // An exception thrown inside onSuccess is expected to come back through onFailure with
        // -101 and the exception's message, instead of escaping the request layer.
        Result<HttpResult<Object>, Object> throwing = new Result<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                throw new IllegalStateException("boom");
            }
        };
        Api.get(HttpUrlList.NEWS_CLASSIFY, "t", null, throwing);
        assertEquals(-101, (int) await(throwing).code);
        assertEquals("boom", throwing.msg);
    }

    @Test
    public void offlineSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Api is expected to treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result<HttpResult<Object>, Object> result = new Result<HttpResult<Object>, Object>() {};
        Api.get(HttpUrlList.NEWS, "t", null, result);
        // No await is needed: the offline failure is delivered at once with -103, before any
        // request is sent, and a toast is shown.
        assertEquals(-103, (int) result.code);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("目前您处于无网络状态"));
    }

    @Test
    public void serverFailuresAreToasted() throws Exception {
        Result<HttpResult<Object>, Object> crash = new Result<HttpResult<Object>, Object>() {};
        // A 500 status is passed through as the failure code and shown with a server-error toast.
        Api.getPageList(fake(500, "oops"), "t", crash);
        assertEquals(500, (int) await(crash).code);
        assertEquals("服务器异常,稍后再试", ShadowToast.getTextOfLatestToast());

        Result<HttpResult<Object>, Object> wrongMethod = new Result<HttpResult<Object>, Object>() {};
        // The login path is answered with 405 for DELETE, which is expected to produce a different
        // toast text from the 500 case.
        Api.delete("user_login/", "t", wrongMethod);
        assertEquals(405, (int) await(wrongMethod).code);
        assertEquals("请求异常,稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rawJsonCallbackParsesOrExplains() {
        List<String> seen = new ArrayList<>();
        // JsonCallBackImpl is driven with raw strings directly, without any network, to check how
        // each kind of input is routed.
        JsonCallBackImpl<HttpResult<Object>> callBack = new JsonCallBackImpl<HttpResult<Object>>(app()) {
            @Override
            protected void onSuccess(HttpResult<Object> bean) {
                seen.add("ok " + bean.msg);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                seen.add(errorCode + " " + errorMsg);
            }
        };
        callBack.callBack("{\"msg\":\"选择成功\"}");
        callBack.callBack("");
        callBack.callBack("null");
        callBack.callBack("{oops");
        // Valid JSON reaches onSuccess with the parsed msg; an empty string fails with 600, the
        // literal null with 601, and malformed JSON with 602.
        assertEquals(Arrays.asList("ok 选择成功", "600 数据为空", "601 数据为空", "602 数据解析异常"), seen);
    }

    @Test
    public void webPageLoadsWithTokenAndBridgeAnswersOnItsHost() throws Exception {
        signIn(newMobile());
        WebViewBean bean = new WebViewBean();
        bean.url = server.baseUrl() + "h5/gift/";
        bean.title = "礼品";
        // The bean is handed over under the "WebViewBean" extra, and setup runs the full
        // create-to-resume cycle.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("WebViewBean", bean)).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(bean.url, shadowOf(webView).getLastLoadedUrl());
        // The page is loaded with an Authorization header made of "JWT " followed by the signed-in
        // token.
        assertEquals("JWT " + GlobalData.TOKEN, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("礼品", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The more button is expected to stay hidden on this page.
        assertFalse(activity.findViewById(R.id.ib_more).isShown());
        // The page is expected to refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        Object bridge = shadowOf(webView).getJavascriptInterface("JsToAndroid");
        // getMethod finds only public methods; setAccessible lets the call go through even if the
        // bridge's own class is not public.
        Method token = bridge.getClass().getMethod("h5GetAppToken");
        token.setAccessible(true);
        // The bridge's answer depends on the host of the page last started. The same host with a
        // query string still gets the token, while another host gets an empty string.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, bean.url + "?a=1", null);
        assertEquals("JWT " + GlobalData.TOKEN, token.invoke(bridge));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://elsewhere.example/", null);
        assertEquals("", token.invoke(bridge));
    }

    @Test
    public void imagePreviewCountsPages() {
        PicPreviewModel model = new PicPreviewModel();
        model.imgUrls = Arrays.asList("a.png", "b.png", "c.png");
        // The position is zero-based, so 1 opens the second of three images and the counter reads
        // 2/3.
        model.position = 1;
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(app(), ImagePreviewActivity.class).putExtra("PicPreviewModel", model)).setup().get();
        TextView index = activity.findViewById(R.id.tv_index);
        PhotoViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        // Turning the pager updates the counter to the new one-based page.
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());

        model.imgUrls = Arrays.asList("a.png");
        model.position = 0;
        activity = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(app(), ImagePreviewActivity.class).putExtra("PicPreviewModel", model)).setup().get();
        // With a single image the counter is hidden entirely instead of showing 1/1.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_index).getVisibility());
    }
}
