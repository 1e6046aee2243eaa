/*
 * Robolectric tests of the share sheet opened from a journal's or a question's detail screen, of
 * the Weibo share screen's result toast, and of the journal detail's media grid. Each test signs
 * users in and creates content through the test server, opens screens, then checks toasts, started
 * activities and what the server holds afterwards. installWeChat must run before a WeChat share so
 * the SDK finds a client; answerAsWeChat then stands in for WeChat, taking the request the SDK
 * started and answering it through WXEntryActivity. Some tests switch the user held in GlobalData
 * around a call so it is made as another user while the open screens stay as they are.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.VideoActivity;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.widget.imagepreview.ImagePreviewActivity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.dravalix.seaweed.weiboapi.WBShareActivity;
import com.dravalix.seaweed.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JournalShareTest extends JournalTestBase {

    /** WeChat on the device: its package, signed with the certificate the WeChat SDK checks for. */
    private void installWeChat() throws Exception {
        // The SDK keeps the certificate it expects in a private static field, so reflection reads
        // it, with get(null) as there is no instance.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Signing the fake package with that certificate lets the SDK accept it as WeChat; without
        // this package the sheet reports that no client is installed, as the question test shows.
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /**
     * WeChat's part: takes the request the SDK handed to WeChat and answers it as WeChat does, through the
     * app's WXEntryActivity, with the given error code. Answers the request.
     */
    private SendMessageToWX.Req answerAsWeChat(int errCode) {
        // The click need not start WeChat at once, so this polls until an activity has been
        // started before taking it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilding the request from the extras gives the caller its scene, message and
        // transaction to check.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The transaction is copied so the response pairs with the request it answers.
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + Constant.WX_APP_ID;
        // The SDK version is read from the request and sent back; 0 if the extra is missing.
        int sdk = sent.getIntExtra("_mmessage_sdkVersion", 0);
        Intent answer = new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // Building WXEntryActivity with this intent delivers the response; the idle then runs
        // whatever it posted, such as a toast.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return req;
    }

    /**
     * Clicks the button, takes the share screen it started, and waits for it to settle before
     * anyone checks its views.
     */
    private ShareActivity share(View button) {
        button.performClick();
        ShareActivity share = next();
        settle();
        return share;
    }

    /** The share button of the journal detail's title bar. */
    private static View shareButton(Activity detail) {
        // The share button is the title bar's last child.
        ViewGroup title = detail.findViewById(R.id.fl_title);
        return title.getChildAt(title.getChildCount() - 1);
    }

    private void confirmDelete(ShareActivity share) {
        // For an owner the complaint entry deletes; the confirm dialog's positive button must be
        // pressed before anything is sent.
        click(share, R.id.tv_share_complaint);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String nextStarted() {
        // Consumes the started intent, so each call returns the next one.
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void ownerSharesAJournalToWeChatAndQQThenDeletesIt() throws Exception {
        installWeChat();
        signIn(newMobile());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 400x300 PNG as cover, so the WeChat thumbnail is non-empty.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        int id = journal("分享日志", "", material("cover.png", png.toByteArray()));
        Activity detail = open(id);
        ShareActivity share = share(shareButton(detail));
        // The owner sees the delete entry; a reader gets it GONE, as the other tests check.
        assertEquals(View.VISIBLE, share.findViewById(R.id.tv_share_complaint).getVisibility());

        click(share, R.id.tv_share_wx_friend);
        SendMessageToWX.Req friend = answerAsWeChat(BaseResp.ErrCode.ERR_OK);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("分享日志", friend.message.description);
        assertTrue(friend.message.thumbData.length > 0);
        // A successful answer shows no toast, unlike the cancel below.
        assertNull(ShadowToast.getTextOfLatestToast());
        String url = ((WXWebpageObject) friend.message.mediaObject).webpageUrl;
        // The shared link is fetched with a plain client: the page the server serves must contain
        // the journal's title.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("分享日志"));
        }

        click(share, R.id.tv_share_wx_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, answerAsWeChat(BaseResp.ErrCode.ERR_USER_CANCEL).scene);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

        // Cleared so the null check below concerns only the two QQ clicks.
        ShadowToast.reset();
        click(share, R.id.tv_share_qq_friend);
        click(share, R.id.tv_share_qq_space);
        assertNull(ShadowToast.getTextOfLatestToast());

        confirmDelete(share);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), nextStarted());
        // After the delete the signed-in user has no journals left on the server.
        assertEquals(0, jget("log/?keyword=my").get("count").getAsInt());
    }

    @Test
    public void sharingAJournalDeletedMeanwhileShowsTheServerMessageAndKeepsTheButtonsWaiting() throws Exception {
        installWeChat();
        UserInfoBean owner = signIn(newMobile());
        int id = journal("马上删除", "");
        UserInfoBean reader = signIn(newMobile());
        // The detail is opened by the reader while the journal still exists; only then does the
        // owner delete it.
        Activity detail = open(id);
        GlobalData.setUserInfoBean(owner);
        post("log/dels/", "{\"log_id\":" + id + "}");
        GlobalData.setUserInfoBean(reader);

        // Opening the sheet now gets the server's error, shown as a toast, and the delete entry
        // stays hidden.
        ShareActivity share = share(shareButton(detail));
        assertEquals("日志不存在或不可见", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, share.findViewById(R.id.tv_share_complaint).getVisibility());
        click(share, R.id.tv_share_wx_friend);
        // With no link created, the WeChat button only shows this waiting toast instead of
        // sharing.
        assertEquals("正在创建链接  请稍后", ShadowToast.getTextOfLatestToast());
        click(share, R.id.tv_share_back_home);
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void onlyTheOwnerDeletesAQuestionFromItsShareSheet() {
        UserInfoBean owner = signIn(newMobile());
        int id = data(post("question/", "{\"question_title\":\"怎么系缆?\",\"describe\":\"新手求教\",\"classify_id\":1}"))
                .get("id").getAsInt();
        signIn(newMobile());
        // The router needs an activity to start from, so a bare one is built; next() takes the
        // detail it started.
        RouteUtils.openQuestionsDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), id);
        Activity question = next();
        settle();
        ShareActivity share = share(question.findViewById(R.id.ib_more));
        assertEquals(View.GONE, share.findViewById(R.id.tv_share_complaint).getVisibility());
        click(share, R.id.tv_share_wx_friend);
        // installWeChat is not called in this test, so the sheet reports WeChat missing.
        assertEquals("你还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        GlobalData.setUserInfoBean(owner);
        // As owner, a freshly opened sheet shows the delete entry.
        confirmDelete(share(question.findViewById(R.id.ib_more)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, jget("question/?my=True").get("count").getAsInt());
    }

    @Test
    public void weiboShareReportsTheResultItGetsBack() {
        ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen starts an activity on setup; feeding that intent back through newIntent plays
        // the returned share result.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaGridOpensThePreviewAtTheTappedPictureAndTheVideoInThePlayer() {
        signIn(newMobile());
        int photos = journal("三张图", "", material("1.png"), material("2.png"), material("3.png"));
        int film = journal("一段视频", "", material("v.mp4"));

        ViewGroup media = open(photos).findViewById(R.id.recycler_view_image_list);
        // Row 2 is the third picture: the preview shows it one-based as 3/3 while its pager index
        // stays 2.
        row((RecyclerView) media.getChildAt(0), 2).performClick();
        ImagePreviewActivity preview = next();
        assertEquals("3/3", text(preview, R.id.tv_index));
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.viewpager)).getCurrentItem());

        media = open(film).findViewById(R.id.recycler_view_image_list);
        // The video tile must have been given a height before it is tapped.
        assertTrue(media.getChildAt(0).getLayoutParams().height > 0);
        media.getChildAt(0).performClick();
        String url = jget("log_comment/?log_id=" + film).getAsJsonObject("log_result").getAsJsonArray("log_material")
                .get(0).getAsJsonObject().get("videos_content").getAsString();
        // peek leaves the intent in place, so next() can still open the player from it.
        assertEquals(url, shadowOf(app()).peekNextStartedActivity().getStringExtra("QuestionMaterialBean"));
        assertTrue(next() instanceof VideoActivity);
    }
}
