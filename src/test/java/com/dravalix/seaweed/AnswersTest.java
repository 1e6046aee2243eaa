/*
 * Robolectric tests of the question and answer screens on a 360×640 dp screen. They drive the real
 * activities and dialogs and check both the views and the server's data read with send. Static
 * helpers reach dialogs through their fragment tag and feed the media picker real files through
 * shadowed activity results. Comment lines group the tests by section. Helpers such as ask,
 * answer, user, row, count and toast come from QuestionsTest. Most results are awaited with
 * waitUntil because requests finish asynchronously.
 */
package com.dravalix.seaweed;

import static com.dravalix.seaweed.QuestionsTest.answer;
import static com.dravalix.seaweed.QuestionsTest.ask;
import static com.dravalix.seaweed.QuestionsTest.count;
import static com.dravalix.seaweed.QuestionsTest.row;
import static com.dravalix.seaweed.QuestionsTest.search;
import static com.dravalix.seaweed.QuestionsTest.send;
import static com.dravalix.seaweed.QuestionsTest.text;
import static com.dravalix.seaweed.QuestionsTest.toast;
import static com.dravalix.seaweed.QuestionsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.seaweed.module.questions.AnswerDetailActivity;
import com.dravalix.seaweed.module.questions.AnswerReleaseActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.dravalix.seaweed.module.questions.QuestionsReleaseActivity;
import com.dravalix.seaweed.module.questions.QuestionsReleaseSuccessActivity;
import com.dravalix.seaweed.module.questions.SearchUsersActivity;
import com.dravalix.seaweed.module.questions.model.QuestionsReleaseUtils;
import com.dravalix.seaweed.module.questions.model.ReleaseBean;
import com.dravalix.seaweed.module.questions.model.UploadFileDialog;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Asking a question, answering, the answer detail, inviting answerers. */
@Config(qualifiers = "w360dp-h640dp")
public class AnswersTest extends AppTest {

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Returns null when no fragment has that tag, which the tests use to see that a dialog has
        // closed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the add tile of the media grid and picks a real PNG from the album. */
    static void pickImage(FragmentActivity a) throws Exception {
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        // The last row of the grid is the add tile, so clicking it opens the picker sheet.
        row(grid, count(grid) - 1).performClick();
        // Once QuestionsTest.idle has run, the sheet's view exists and can be searched.
        QuestionsTest.idle();
        dialog(a, "SelectFileBottomDialog").getView().findViewById(com.dravalix.common.R.id.tv_select_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image is a real PNG on disk, returned as a file Uri with RESULT_OK, as the
        // album would return it.
        File file = File.createTempFile("album", ".png");
        Files.write(file.toPath(), QuestionsTest.png());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Clearing the started activities keeps the picker intent out of later checks of started
        // activities.
        shadowOf(a.getApplication()).clearNextStartedActivities();
        QuestionsTest.idle();
    }

    /** Taps the add tile and records a 10 s video with the camera app; answers the file. */
    static File recordVideo(FragmentActivity a) throws Exception {
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        row(grid, count(grid) - 1).performClick();
        QuestionsTest.idle();
        dialog(a, "SelectFileBottomDialog").getView().findViewById(com.dravalix.common.R.id.tv_select_video).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        // The app names the output file through EXTRA_OUTPUT. The test writes a few bytes under
        // that file name in the app's pictures folder, then answers RESULT_OK with no data, as a
        // camera app would.
        Uri out = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File file = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(a.getApplication()).clearNextStartedActivities();
        QuestionsTest.idle();
        return file;
    }

    static File file(String suffix, byte[] bytes) throws Exception {
        File file = File.createTempFile("picked", suffix);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static void grantMedia() {
        // Storage and camera permissions are granted in advance so the picker and camera paths run
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The right-hand "发布" of the screen's title bar. */
    static View publishButton(Activity a) {
        return QuestionsTest.findText(a.findViewById(R.id.fl_title), "发布");
    }

    // ---- F4

    @Test
    public void askWithImagesShowsSuccessScreenWhoseInviteReachesTheServer() throws Exception {
        // nanoTime makes the title and nicknames unique to this run, so keyword searches on the
        // server find only this test's records.
        String tag = "F4" + System.nanoTime();
        UserInfoBean fan = user("港口迷" + tag);
        send("POST", "classify/user_love/", "{\"classify_list\":[7]}");
        signIn(newMobile());
        grantMedia();
        QuestionsReleaseActivity a = Robolectric.buildActivity(QuestionsReleaseActivity.class).setup().get();
        type(a, R.id.et_questions, tag + "靠港手续");
        type(a, R.id.et_questions_desc, "需要哪些材料");
        click(a, R.id.ib_select_classify);
        RecyclerView classify = a.findViewById(R.id.classify_recycler_view);
        // Ten categories load. Row 6 is picked, and the success screen must later show its name,
        // 港口信息.
        waitUntil(() -> count(classify) == 10);
        row(classify, 6).performClick();
        pickImage(a);
        pickImage(a);
        // Two images plus the add tile make three rows.
        assertEquals(3, count(a.findViewById(R.id.recycler_view)));

        // On this screen tv_add_friend publishes. After the upload the screen finishes and the
        // success screen opens.
        click(a, R.id.tv_add_friend);
        waitUntil(a::isFinishing);
        QuestionsReleaseSuccessActivity s = next(QuestionsReleaseSuccessActivity.class);
        assertEquals(tag + "靠港手续", text(s, R.id.tv_questions));
        assertEquals("港口信息", text(s, R.id.tv_classify_name));
        RecyclerView users = s.findViewById(R.id.recycler_view);
        assertTrue(count(users) >= 1);
        View first = row(users, 0);
        assertEquals("港口迷" + tag, text(first.findViewById(R.id.tv_user_name)));
        // The first suggested user is invited; the server's status field below confirms the
        // invitation was stored.
        first.findViewById(R.id.ib_invitation_state).performClick();
        toast("邀请成功");

        JsonObject mine = send("GET", "question/?my=true&keyword=" + tag, null).getAsJsonObject("data")
                .getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(2, mine.getAsJsonArray("question_material").size());
        JsonObject found = send("GET", "users/search_user/?nickname=港口迷" + tag
                + "&question_id=" + mine.get("id").getAsInt(), null).getAsJsonObject("data");
        // status is true when that user has been invited to this question.
        assertTrue(found.getAsJsonArray("result").get(0).getAsJsonObject().get("status").getAsBoolean());

        // the search box invites to the new question too
        click(s, R.id.tv_search);
        // The search screen receives the new question's id as question_id.
        assertEquals(mine.get("id").getAsInt(), nextStarted(SearchUsersActivity.class).getIntExtra("question_id", 0));
    }

    @Test
    public void askRefusesMissingTitleDescriptionOrCategoryInThatOrder() {
        signIn(newMobile());
        QuestionsReleaseActivity a = Robolectric.buildActivity(QuestionsReleaseActivity.class).setup().get();
        // Each missing field is refused on the device, one per tap in the order title,
        // description, category, and no upload dialog opens.
        click(a, R.id.tv_add_friend);
        assertEquals("输入你的问题……", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_questions, "只有标题");
        click(a, R.id.tv_add_friend);
        assertEquals("补充说明你的问题，会收到更多关注", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_questions_desc, "还有说明");
        click(a, R.id.tv_add_friend);
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a, "UploadFileDialog"));
    }

    // ---- F5

    @Test
    public void writeAnswerFromQuestionDetailRefreshesIt() throws Exception {
        String title = "F5问题" + System.nanoTime();
        signIn(newMobile());
        // One user asks and a second user answers, so the answer does not come from the author.
        ask(title, 4);
        signIn(newMobile());
        QuestionsDetailActivity d = QuestionsTest.openQuestion(title);
        waitUntil(() -> title.equals(text(d, R.id.tv_questions)));
        assertEquals("0个回答", text(d, R.id.tv_answer_count));
        click(d, R.id.tv_answer);
        AnswerReleaseActivity a = next(AnswerReleaseActivity.class);
        // An empty answer is refused before any upload.
        publishButton(a).performClick();
        assertEquals("输入回答的内容……", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_questions_desc, "多带几件厚衣服");
        publishButton(a).performClick();
        waitUntil(a::isFinishing);
        RecyclerView list = d.findViewById(R.id.recycler_view);
        // The detail screen, still open behind the answer screen, reloads its list and count
        // without being reopened.
        waitUntil(() -> count(list) == 1);
        assertEquals("多带几件厚衣服", text(row(list, 0).findViewById(R.id.tv_desc)));
        assertEquals("1个回答", text(d, R.id.tv_answer_count));
    }

    @Test
    public void answerMediaKeepsSixImagesOrOneVideoAndUploadsTheVideo() throws Exception {
        signIn(newMobile());
        String title = "媒体" + System.nanoTime();
        int q = ask(title, 5);
        grantMedia();
        AnswerReleaseActivity a = Robolectric.buildActivity(AnswerReleaseActivity.class,
                new Intent(app(), AnswerReleaseActivity.class).putExtra("question_id", q)).setup().get();
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        // Six picks fill the grid, and the add tile disappears, so the sixth row is an image of
        // view type 100.
        for (int i = 0; i < 6; i++) {
            pickImage(a);
        }
        assertEquals(6, count(grid));
        assertEquals(100, grid.getAdapter().getItemViewType(5));
        // Deleting one image brings the add tile (view type 0) back as the sixth row.
        row(grid, 0).findViewById(R.id.ib_delete).performClick();
        assertEquals(6, count(grid));
        assertEquals(0, grid.getAdapter().getItemViewType(5));
        // Recording a video replaces every image with a single video row of type 101.
        File recorded = recordVideo(a);
        assertEquals(1, count(grid));
        assertEquals(101, grid.getAdapter().getItemViewType(0));

        type(a, R.id.et_questions_desc, "看视频");
        publishButton(a).performClick();
        waitUntil(a::isFinishing);
        JsonObject got = send("GET", "answer/?question_id=" + q, null).getAsJsonObject("data")
                .getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(1, got.getAsJsonArray("answer_material").size());
        assertTrue(got.getAsJsonArray("answer_material").get(0).getAsJsonObject().get("videos_content").getAsString().endsWith(".mp4"));
        // the app's own recording is let go once uploaded
        assertFalse(recorded.exists());
    }

    @Test
    public void releaseDialogStaysOpenReportsOnTheMainThreadAndKeepsAPickedVideo() throws Exception {
        signIn(newMobile());
        int q = ask("对话框" + System.nanoTime(), 5);
        AnswerReleaseActivity a = Robolectric.buildActivity(AnswerReleaseActivity.class,
                new Intent(app(), AnswerReleaseActivity.class).putExtra("question_id", q)).setup().get();
        // Each pass uses a fresh UploadFileDialog to post an answer: first with an empty material,
        // then with one image, then with a picked video.
        File video = file(".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        for (QuestionMaterialBean m : new QuestionMaterialBean[]{new QuestionMaterialBean(),
                new QuestionMaterialBean(file(".png", QuestionsTest.png()).getPath(), ""), new QuestionMaterialBean("", video.getPath())}) {
            ReleaseBean bean = new ReleaseBean(UploadFileDialog.KEY_ANSWER_RELEASE);
            bean.content = "回答";
            bean.question_id = q;
            bean.material = new ArrayList<>(Collections.singletonList(m));
            // A one-slot array records which thread ran the callback, because a lambda cannot
            // assign a local variable.
            Thread[] called = new Thread[1];
            UploadFileDialog.newInstance(bean).setOnDataCallBack(data -> called[0] = Thread.currentThread())
                    .show(a.getSupportFragmentManager(), "UploadFileDialog");
            QuestionsTest.idle();
            // While the dialog uploads, a touch outside it must not cancel it.
            assertFalse(shadowOf(dialog(a, "UploadFileDialog").getDialog()).isCancelableOnTouchOutside());
            // Waits until the callback has run and the dialog has removed itself.
            waitUntil(() -> called[0] != null && dialog(a, "UploadFileDialog") == null);
            assertEquals(Looper.getMainLooper().getThread(), called[0]);
        }
        // A video the user picked, unlike the app's own recording, stays on disk.
        assertTrue(video.exists());
        // Three answers exist, one per pass.
        assertEquals(3, send("GET", "answer/?question_id=" + q, null).getAsJsonObject("data").getAsJsonArray("results").size());
    }

    @Test
    public void questionReleaseHelperToastsItsFailureWhenThePostIsRefused() throws Exception {
        signIn(newMobile());
        // Covers a release with no material (a null list), with one image and with one video.
        // Category 999 makes the server refuse the question each time.
        for (QuestionMaterialBean m : new QuestionMaterialBean[]{null, new QuestionMaterialBean(file(".png", QuestionsTest.png()).getPath(), ""),
                new QuestionMaterialBean("", file(".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}).getPath())}) {
            // Resetting clears the previous pass's 发布失败 so it cannot satisfy this pass's check.
            ShadowToast.reset();
            // no such category: the server refuses the question
            QuestionsReleaseUtils.newInstance(app()).release(m == null ? null : Collections.singletonList(m), "无分类", "说明", 999);
            toast("发布失败");
        }
    }

    @Test
    public void answerToADeletedQuestionShowsTheServersMessage() {
        signIn(newMobile());
        int q = ask("将删除" + System.nanoTime(), 5);
        AnswerReleaseActivity a = Robolectric.buildActivity(AnswerReleaseActivity.class,
                new Intent(app(), AnswerReleaseActivity.class).putExtra("question_id", q)).setup().get();
        // The question is deleted after the answer screen opened, so the server refuses the post.
        send("POST", "question/dels/", "{\"question_id\":" + q + "}");
        type(a, R.id.et_questions_desc, "来晚了");
        publishButton(a).performClick();
        QuestionsTest.idle();
        View dlg = dialog(a, "UploadFileDialog").getView();
        // The server's message appears in the dialog's progress text. The dialog then closes while
        // the answer screen stays open for another try.
        waitUntil(() -> "问题不存在".equals(text(dlg.findViewById(R.id.tv_progress))));
        waitUntil(() -> dialog(a, "UploadFileDialog") == null);
        assertFalse(a.isFinishing());
    }

    // ---- F6

    @Test
    public void answerDetailAgreesCollectsCommentsAndFollowsTheAuthor() {
        String title = "F6问题" + System.nanoTime();
        UserInfoBean author = signIn(newMobile());
        int q = ask(title, 1);
        int ans = answer(q, "先考适任证书");
        // Eleven comments is one more than a first page of ten, so the eleventh appears only after
        // loading more.
        for (int i = 0; i < 11; i++) {
            send("POST", "answer_comment/", "{\"answer_id\":" + ans + ",\"content\":\"评论" + i + "\"}");
        }
        signIn(newMobile());
        QuestionsDetailActivity d = QuestionsTest.openQuestion(title);
        RecyclerView answers = d.findViewById(R.id.recycler_view);
        waitUntil(() -> count(answers) == 1);
        row(answers, 0).performClick();
        AnswerDetailActivity a = next();
        RecyclerView comments = a.findViewById(R.id.recycler_view_comment);
        // The comment button shows the full total, 评论11, while the list holds only the first page.
        waitUntil(() -> count(comments) == 10 && "评论11".equals(text(a, R.id.tv_comment)));
        assertEquals(title, text(a, R.id.tv_answer_title));
        assertEquals("查看全部1个回答 >", text(a, R.id.tv_answer_count));
        assertEquals("先考适任证书", text(a, R.id.tv_content));
        ((SmartRefreshLayout) a.findViewById(R.id.refresh_layout)).autoLoadMore();
        waitUntil(() -> count(comments) == 11);

        // A second tap on agree must not count again, so both the screen and the server stay at 1.
        click(a, R.id.tv_agree_count);
        toast("赞同成功");
        click(a, R.id.tv_agree_count);
        QuestionsTest.idle();
        assertEquals("赞同1", text(a, R.id.tv_agree_count));
        assertEquals(1, detail(ans).get("agree_with_num").getAsInt());
        // ib_unagree withdraws the agreement: the count falls to 0 and the server's is_approval
        // reads "no".
        click(a, R.id.ib_unagree);
        toast("取消赞同");
        assertEquals("赞同0", text(a, R.id.tv_agree_count));
        assertEquals("no", detail(ans).get("is_approval").getAsString());

        click(a, R.id.tv_collection_count);
        toast("收藏成功");
        assertEquals("已收藏", text(a, R.id.tv_collection_count));
        assertTrue(detail(ans).get("is_collection").getAsBoolean());

        click(a, R.id.tv_comment);
        // An empty comment is refused inside the dialog before any request.
        View box = dialog(a, "CommentDialogFragment").getView();
        box.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) box.findViewById(R.id.et_comment)).setText("谢谢分享");
        box.findViewById(R.id.tv_send).performClick();
        toast("评论成功");
        // After the post the total becomes 12, and the list reloads its first page of ten with the
        // new comment on top.
        waitUntil(() -> "评论12".equals(text(a, R.id.tv_comment)) && count(comments) == 10);
        assertEquals("谢谢分享", text(row(comments, 0).findViewById(R.id.tv_comment_content)));

        ImageButton follow = a.findViewById(R.id.user_info).findViewById(R.id.ib_follow);
        follow.performClick();
        // The author's is_follow is polled on the server before the icon is checked, since the
        // icon changes only after the answer arrives.
        waitUntil(() -> send("GET", "users/others/?user_id=" + author.uuid, null).getAsJsonObject("data").get("is_follow").getAsBoolean());
        QuestionsTest.idle();
        assertEquals(R.mipmap.my_fans_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
    }

    static JsonObject detail(int answer) {
        return send("GET", "answer/" + answer, null).getAsJsonObject("data");
    }

    // ---- F7

    static boolean invited(RecyclerView list, int position) {
        // An invited row is recognised by the drawable resource its button was set from.
        ImageButton b = row(list, position).findViewById(R.id.ib_invitation_state);
        return shadowOf(b.getDrawable()).getCreatedFromResId() == R.mipmap.invitation_already;
    }

    @Test
    public void searchUsersInvitesAndMarksTheRow() {
        String tag = "F7" + System.nanoTime();
        UserInfoBean a1 = user("水手" + tag + "甲");
        user("水手" + tag + "乙");
        signIn(newMobile());
        int q = ask(tag + "谁懂雷达", 2);
        SearchUsersActivity s = Robolectric.buildActivity(SearchUsersActivity.class,
                new Intent(app(), SearchUsersActivity.class).putExtra("question_id", q)).setup().get();
        RecyclerView list = s.findViewById(R.id.recycler_view);
        // A nickname that matches no one shows the empty view.
        search(s, "没有这个人" + tag);
        waitUntil(() -> s.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        search(s, "水手" + tag);
        waitUntil(() -> count(list) == 2);
        View first = row(list, 0);
        assertEquals("水手" + tag + "甲", text(first.findViewById(R.id.tv_user_name)));
        ImageButton invite = first.findViewById(R.id.ib_invitation_state);
        invite.performClick();
        // the second row is tapped before the first answer arrives: each answer marks its own row
        row(list, 1).findViewById(R.id.ib_invitation_state).performClick();
        toast("邀请成功");
        waitUntil(() -> invited(list, 0) && invited(list, 1));
        QuestionsTest.idle();
        ImageButton invited = row(list, 0).findViewById(R.id.ib_invitation_state);
        assertEquals(R.mipmap.invitation_already, shadowOf(invited.getDrawable()).getCreatedFromResId());
        // A tap on a row that is already invited is refused with 已邀请过该用户.
        invited.performClick();
        toast("已邀请过该用户");

        // Searching again reloads the rows. The server still reports the first user, 甲, as invited
        // to this question.
        search(s, "水手" + tag);
        QuestionsTest.idle();
        JsonObject users = send("GET", "users/search_user/?nickname=水手" + tag + "&question_id=" + q, null).getAsJsonObject("data");
        assertTrue(users.getAsJsonArray("result").get(0).getAsJsonObject().get("status").getAsBoolean());
        assertEquals(a1.uuid, users.getAsJsonArray("result").get(0).getAsJsonObject().get("uuid").getAsString());
    }
}
