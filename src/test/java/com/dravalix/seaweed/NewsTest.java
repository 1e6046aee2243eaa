/*
 * Robolectric tests of the news feature: the home screen's tabs and lists, search, the detail web
 * page, and the share sheet with its copy-link, QQ and WeChat targets. Each test signs in a new
 * mobile number, opens a screen, then polls with waitUntil until the app's asynchronous requests
 * have filled the views. settle instead waits for OkGo's dispatcher to have no running calls and
 * then runs the main looper. WeChat sharing is driven end to end: installWeChat makes the SDK see
 * a signed WeChat package, wechatReceives rebuilds the request the SDK sends, and wechatAnswers
 * feeds a reply into the app's WXEntryActivity.
 */
package com.dravalix.seaweed;

import static com.dravalix.seaweed.HomeShellTest.launchHome;
import static com.dravalix.seaweed.HomeShellTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.Share2Activity;
import com.dravalix.common.base.CentreStateViewPageAdapter;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.seaweed.information.InformationSearchActivity;
import com.dravalix.seaweed.information.R;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.wxapi.WXEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Config(qualifiers = "w360dp-h640dp")
public class NewsTest extends AppTest {

    /**
     * Signs in a fresh user so every test has its own account, launches the home screen, then
     * empties Robolectric's queue of started activities so that later lookups see only activities
     * started by the test's own taps.
     */
    private HomeActivity openNews() {
        signIn(newMobile());
        HomeActivity home = launchHome().get();
        shadowOf(app()).clearNextStartedActivities();
        return home;
    }

    /**
     * Reaches the page's RecyclerView through the item the pager adapter holds for that page;
     * returns null while that item has no view yet, which lets a waitUntil condition run before
     * the page is built.
     */
    private static RecyclerView list(ViewPager pager, int page) {
        View view = ((CentreStateViewPageAdapter) pager.getAdapter()).getItem(page).getView();
        return view == null ? null : view.findViewById(R.id.recycler_view);
    }

    /**
     * Returns -1 for a list that does not exist yet, so a condition such as count(...) > 0 stays
     * false instead of throwing until the page appears.
     */
    private static int count(RecyclerView rv) {
        return rv == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the app's requests finish and their answers run. */
    private static void settle() {
        waitUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // The answers of the finished calls are run on the main looper, so the looper is idled
        // only after the dispatcher is empty; idling first could leave answers unhandled when the
        // test reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // C1
    @Test
    public void newsTabsAreSubscribedSquareAndTheServerCategories() {
        HomeActivity home = openNews();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.view_page);
        // Only the two fixed tabs exist until the categories arrive, so more than two tabs marks
        // the category request as answered.
        waitUntil(() -> tabs.getTabCount() > 2);
        // The first page of the server's 16 categories follows the two fixed tabs.
        assertEquals(12, tabs.getTabCount());
        assertEquals("订阅", tabs.getTabAt(0).getText());
        assertEquals("广场", tabs.getTabAt(1).getText());
        assertEquals("航运要闻", tabs.getTabAt(2).getText());
        // Page 0 is the subscribed list, filled by a separate request, so the test waits again
        // before reading its rows.
        waitUntil(() -> count(list(pager, 0)) > 0);
        RecyclerView subscribed = list(pager, 0);
        assertEquals(4, count(subscribed));
        assertEquals("沿海主要港口集装箱吞吐量稳步回升", text(row(subscribed, 0).itemView, R.id.tv_information_title));
        assertEquals("北方港口启用新建自动化码头", text(row(subscribed, 3).itemView, R.id.tv_information_title));
    }

    // C2
    @Test
    public void squareListRefreshesLoadsMoreThroughNextAndRowsOpenTheDetail() {
        HomeActivity home = openNews();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.view_page);
        waitUntil(() -> tabs.getTabCount() > 2);
        tabs.getTabAt(1).select();
        // Selecting the second tab builds and loads the square page; its first load brings exactly
        // 10 rows.
        waitUntil(() -> count(list(pager, 1)) == 10);
        RecyclerView square = list(pager, 1);
        SmartRefreshLayout refresh = ((View) square.getParent()).findViewById(R.id.refresh_layout);
        // autoLoadMore returns whether the layout started a load; the first one adds the next
        // page, taking 10 rows to 19, and the second is refused because no further page exists.
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> count(square) == 19);
        assertFalse(refresh.autoLoadMore());
        // A refresh drops the loaded pages and shows the first page again, so the count falls back
        // from 19 to 10.
        refresh.autoRefresh();
        waitUntil(() -> count(square) == 10);

        // Rows: 1 has an image, 2 nothing, 4 a video.
        View image = row(square, 0).itemView, plain = row(square, 1).itemView, video = row(square, 3).itemView;
        assertEquals("航运观察", text(image, R.id.tv_information_author));
        assertEquals("2024-05-20 09:00:00", text(image, R.id.tv_information_time));
        assertTrue(image.findViewById(R.id.iv_cover) != null && plain.findViewById(R.id.iv_cover) == null);
        // The fourth row, the video one, reports view type 104, so it is built from a layout other
        // than the image and plain rows.
        assertEquals(104, square.getAdapter().getItemViewType(3));
        assertEquals("一名三副的航行日记：穿越马六甲海峡", text(video, R.id.tv_information_title));

        // Tapping the video row opens the web detail; its WebViewBean carries the news id twice,
        // appended to NEWS_DETAIL and as id, here 4.
        video.performClick();
        WebViewActivity detail = next();
        WebViewBean bean = (WebViewBean) detail.getIntent().getSerializableExtra("WebViewBean");
        assertEquals(HttpUrlList.NEWS_DETAIL + 4, bean.url);
        assertEquals(4, bean.id);
    }

    // C3
    @Test
    public void searchFindsNewsByTitleShowsTheEmptyHintAndPages() {
        HomeActivity home = openNews();
        // The search entry on the home screen opens the separate InformationSearchActivity, picked
        // up with next().
        home.findViewById(R.id.tv_search).performClick();
        InformationSearchActivity search = next();
        RecyclerView rv = search.findViewById(R.id.recycler_view);
        EditText box = search.findViewById(R.id.et_search);

        // The query is padded with spaces; the check below asks only that each of the four titles
        // contains the bare term.
        box.setText(" 大学 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(text(row(rv, i).itemView, R.id.tv_information_title).contains("大学"));
        }
        assertFalse(shown(search.findViewById(R.id.tv_empty)));

        // A title no news has gives an empty list, and the empty hint becomes visible.
        box.setText("没有这样的标题");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(shown(search.findViewById(R.id.tv_empty)));

        // An empty query lists all news, paged like the square: 10 rows at first and 19 after one
        // load-more.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(((SmartRefreshLayout) search.findViewById(R.id.refresh_layout)).autoLoadMore());
        waitUntil(() -> rv.getAdapter().getItemCount() == 19);
    }

    /** The detail of the first subscribed news, opened by a tap in its list. */
    private WebViewActivity openDetail() {
        HomeActivity home = openNews();
        ViewPager pager = home.findViewById(R.id.view_page);
        // Waiting for all four rows makes sure row 0, the news with id 1, is bound before it is
        // tapped.
        waitUntil(() -> count(list(pager, 0)) == 4);
        row(list(pager, 0), 0).itemView.performClick();
        WebViewActivity detail = next();
        // settle lets the requests the detail screen starts finish before callers read its state
        // or open its share sheet.
        settle();
        return detail;
    }

    // C4
    @Test
    public void detailLoadsThePageWithTheTokenAnswersTheBridgeAndGoesBackThroughHistory() throws Exception {
        WebViewActivity detail = openDetail();
        WebView web = detail.findViewById(R.id.web_view);
        // The detail loads NEWS_DETAIL plus id 1 and passes two extra headers: the JWT token and
        // the news id under infomationId.
        assertEquals(HttpUrlList.NEWS_DETAIL + 1, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("JWT " + GlobalData.TOKEN, headers.get("Authorization"));
        assertEquals("1", headers.get("infomationId"));
        // The stand-in serves the page and greets the reader the token names.
        Request.Builder page = new Request.Builder().url(shadowOf(web).getLastLoadedUrl());
        headers.forEach(page::header);
        try (Response response = new OkHttpClient().newCall(page.build()).execute()) {
            String html = response.body().string();
            assertTrue(html.contains("沿海主要港口集装箱吞吐量稳步回升"));
            assertTrue(html.contains("读者：" + GlobalData.userBean.nickname));
        }
        // The bridge object is registered under the name JsToAndroid; setAccessible lets the
        // reflective call work even if its class is not public, and h5GetInformationId answers the
        // page with the news id, 1.
        Object js = shadowOf(web).getJavascriptInterface("JsToAndroid");
        Method id = js.getClass().getMethod("h5GetInformationId");
        id.setAccessible(true);
        assertEquals(1, id.invoke(js));

        // A link on the same site loads with the token header, one to another site without it.
        String next = HttpUrlList.NEWS_DETAIL + 2;
        // Returning true means the client handles the link itself; its load is posted, so the
        // looper is idled before the url and token header are checked.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertEquals("JWT " + GlobalData.TOKEN, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // For a url on another site the last load has no extra headers at all, so the token is not
        // sent there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        // With two entries in history the first back key goes back inside the WebView and leaves
        // the activity open; the second back key finishes it.
        shadowOf(web).pushEntryToHistory(HttpUrlList.NEWS_DETAIL + 1);
        shadowOf(web).pushEntryToHistory(next);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }

    /**
     * Clearing the queue first makes next() return the sheet that ib_more opens rather than an
     * activity started earlier.
     */
    private Share2Activity openShare(WebViewActivity detail) {
        shadowOf(app()).clearNextStartedActivities();
        detail.findViewById(R.id.ib_more).performClick();
        return next();
    }

    // C4
    @Test
    public void shareSheetCopiesTheLinkSharesToQqAndGoesBackHome() {
        WebViewActivity detail = openDetail();
        Share2Activity share = openShare(detail);
        ShareModel model = (ShareModel) share.getIntent().getSerializableExtra("ShareModel");
        // The shared link is the detail url with isShare=1 appended; title and image come from the
        // loaded news 1.
        assertEquals(HttpUrlList.NEWS_DETAIL + "1&isShare=1", model.shareUrl);
        assertEquals("沿海主要港口集装箱吞吐量稳步回升", model.share_title);
        assertTrue(model.share_image.endsWith("static/port-containers.png"));

        // Copy link puts shareUrl on the clipboard and confirms with a toast.
        click(share, R.id.tv_share_copy_link);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals(model.shareUrl, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Toasts are reset so the null check below proves that neither QQ target showed any toast,
        // success or failure.
        ShadowToast.reset();
        click(share, R.id.tv_share_qq_friend);
        click(share, R.id.tv_share_qq_space);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // The Weibo target only shows a notice toast; back-home starts HomeActivity.
        click(share, R.id.tv_share_weibo);
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        click(share, R.id.tv_share_back_home);
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsWhoseDetailFailedIsSharedWithoutTitleAndQqRefusesIt() {
        signIn(newMobile());
        // The detail is built directly for id 999, news the server does not return, so the share
        // sheet opens without loaded news data.
        WebViewBean gone = new WebViewBean();
        gone.url = HttpUrlList.NEWS_DETAIL + 999;
        gone.id = 999;
        gone.routingType = "router_information_detail";
        WebViewActivity detail = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("WebViewBean", gone)).setup().get();
        settle();
        Share2Activity share = openShare(detail);
        // Without news data the share title is the empty string, and the QQ friend target then
        // shows its failure toast with code -5.
        assertEquals("", ((ShareModel) share.getIntent().getSerializableExtra("ShareModel")).share_title);
        click(share, R.id.tv_share_qq_friend);
        assertEquals("分享失败-5", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat as the SDK sees it: the package with the signature the SDK checks. */
    private void installWeChat() throws Exception {
        // The signature is read by reflection from the SDK's own WX_APP_SIGNATURE field, so the
        // installed package passes the SDK's signature check with the exact value it expects.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    /** The request WeChat receives from the share sheet's tap. */
    private SendMessageToWX.Req wechatReceives(Share2Activity share, int id) {
        shadowOf(app()).clearNextStartedActivities();
        click(share, id);
        // The SDK may start WeChat only after the click returns, so the test waits for a started
        // activity and then rebuilds the request from that intent's extras.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent toWx = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        return new SendMessageToWX.Req(toWx.getExtras());
    }

    /** WeChat answers the app as it does after a share: it starts the app's WXEntryActivity. */
    private void wechatAnswers(SendMessageToWX.Req req, int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // Copying the transaction ties the reply to the request it answers.
        resp.transaction = req.transaction;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        // The reply intent carries the extras the SDK reads from WeChat: a token key, the content,
        // the SDK version and the sender package, plus a checksum that the SDK method the test
        // calls checksum computes over those three values, so the entry activity accepts it.
        String content = "weixin://sendresp", from = "com.tencent.mm";
        int sdk = 638058496;
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        Intent intent = new Intent().setClassName(app(), WXEntryActivity.class.getName()).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", from)
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, sdk, from));
        // setup runs the entry activity's lifecycle, during which it handles the reply and shows
        // any toast.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    // C4
    @Test
    public void shareToWeChatFriendAndMomentsGoesThroughTheWeChatSdk() throws Exception {
        Share2Activity share = openShare(openDetail());
        click(share, R.id.tv_share_wx_friend);
        // Before the package is installed the friend target only shows the not-installed toast.
        assertEquals("你还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat();
        SendMessageToWX.Req friend = wechatReceives(share, R.id.tv_share_wx_friend);
        // A friend share uses the session scene and carries the news title, the isShare link and a
        // non-empty thumbnail.
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("沿海主要港口集装箱吞吐量稳步回升", friend.message.title);
        assertEquals(HttpUrlList.NEWS_DETAIL + "1&isShare=1", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
        assertTrue(friend.message.thumbData.length > 0);
        ShadowToast.reset();
        // errCode 0 leaves no toast, while -2 and -1 below each show their own toast.
        wechatAnswers(friend, 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Req moments = wechatReceives(share, R.id.tv_share_wx_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        wechatAnswers(moments, -2);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        wechatAnswers(moments, -1);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Native graphics mode makes bitmap decoding run for real; the share image here is the url of
     * an HTML page, and the WeChat request still gets a non-empty thumbnail.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShareImageThatIsNoPictureSendsTheAppIconToWeChat() throws Exception {
        signIn(newMobile());
        installWeChat();
        ShareModel model = new ShareModel();
        model.share_image = HttpUrlList.NEWS_DETAIL + 1;
        model.shareUrl = HttpUrlList.NEWS_DETAIL + "1&isShare=1";
        Share2Activity share = Robolectric.buildActivity(Share2Activity.class,
                new Intent(app(), Share2Activity.class).putExtra("ShareModel", model)).setup().get();
        assertTrue(wechatReceives(share, R.id.tv_share_wx_friend).message.thumbData.length > 0);
    }
}
