/*
 * Tests the journal detail screen and its reply list against the test server. Each test builds its
 * data with post and the journal and material helpers, often as different signed-in users. It then
 * opens the screen with open, reads the views through text, row and count, and, after taps, uses
 * settle so requests and redraws finish before checking toasts, labels and the server's records
 * through jget. The cases cover the header, media and comment paging, like and favourite toggles,
 * actions on a journal deleted meanwhile, the comment dialog, the reply list, following the
 * author, and avatars in reused rows.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.module.journal.JournalCommentListActivity;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.model.FollowUtils;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class JournalDetailTest extends JournalTestBase {

    private static final int COMMENTS = R.id.recycler_view_comment;

    private static JsonObject firstComment(int logId) {
        // Reads the first entry on the first comments page; the paging test shows that this is the
        // newest comment.
        return jget("log_comment/?log_id=" + logId).getAsJsonArray("results").get(0).getAsJsonObject();
    }

    private static JsonObject log(int id) {
        // log_result carries the journal's own fields, such as its like and favourite counts, next
        // to its comments.
        return jget("log_comment/?log_id=" + id).getAsJsonObject("log_result");
    }

    @Test
    public void detailShowsHeaderMediaPlaceCountsAndPagesComments() {
        String mobile = newMobile();
        signIn(mobile);
        int id = journal("出港日志", "青岛港", material("a.png"), material("b.png"));
        // Eleven comments make one full page of ten plus one comment left for the next page.
        for (int i = 1; i <= 11; i++) {
            post("log_comment/", "{\"log_id\":" + id + ",\"lbc_text\":\"评论" + i + "\"}");
        }
        // The like comes from a second user, so the author's own view shows a count of 1.
        signIn(newMobile());
        post("log/liked/", "{\"log_id\":" + id + "}");

        JournalDetailActivity detail = open(id);
        // The name shown is "用户" plus the mobile from index 7 on; for an eleven-digit number such
        // as 13800001234, that is 1234.
        assertEquals("用户" + mobile.substring(7), text(detail.findViewById(R.id.user_info), R.id.tv_user_name));
        assertEquals("出港日志", text(detail, R.id.tv_content));
        assertEquals("青岛港", text(detail, R.id.tv_location_name));
        assertEquals("赞1", text(detail, R.id.tv_praise_count));
        assertEquals("11条评论", text(detail, R.id.tv_comment_count));
        ViewGroup media = detail.findViewById(R.id.recycler_view_image_list);
        // The media container's first child is a list with one item for each material.
        assertEquals(2, ((RecyclerView) media.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(10, count(detail, COMMENTS));
        // Comments arrive newest first, so the last one posted heads the first page and the first
        // one posted ends up at index 10 after loadMore.
        assertEquals("评论11", text(row(detail, COMMENTS, 0), R.id.tv_comment_content));
        loadMore(detail);
        assertEquals("评论1", text(row(detail, COMMENTS, 10), R.id.tv_comment_content));
    }

    @Test
    public void aSingleCoverGivenBeforeLayoutTakesItsHeightFromTheWidth() {
        // Data is set on a view that has not yet been measured, before any width is known.
        ShowVideoOrImageListLayout media = new ShowVideoOrImageListLayout(Robolectric.buildActivity(Activity.class).setup().get());
        media.setData(Collections.singletonList(new QuestionMaterialBean("", "v.mp4")));
        media.measure(View.MeasureSpec.makeMeasureSpec(656, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        media.layout(0, 0, 656, media.getMeasuredHeight());
        // The single child's height is expected to be derived from the measured width of 656
        // during measure and layout, giving 370.
        assertEquals(370, media.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void likeAndFavouriteToggleAndCountOnTheServer() {
        signIn(newMobile());
        int id = journal("点赞收藏", "");
        signIn(newMobile());
        JournalDetailActivity detail = open(id);

        // Each tap toggles the state. The toast, the label and the server's count must all agree
        // after each step.
        click(detail, R.id.tv_praise);
        settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赞1", text(detail, R.id.tv_praise_count));
        assertEquals(1, log(id).get("log_liked_num").getAsInt());
        click(detail, R.id.tv_praise);
        settle();
        assertEquals("取消点赞", ShadowToast.getTextOfLatestToast());
        assertEquals("赞0", text(detail, R.id.tv_praise_count));
        assertEquals(0, log(id).get("log_liked_num").getAsInt());

        click(detail, R.id.tv_collection);
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, log(id).get("log_collection_num").getAsInt());
        // The favourited journal is expected to head the current user's collection list.
        assertEquals(id, jget("log/?keyword=collection").getAsJsonArray("results").get(0).getAsJsonObject().get("id").getAsInt());
        click(detail, R.id.tv_collection);
        settle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, log(id).get("log_collection_num").getAsInt());
    }

    @Test
    public void actionsOnAJournalDeletedMeanwhileShowTheServerMessageAndChangeNothing() {
        UserInfoBean author = signIn(newMobile());
        int id = journal("将被删除", "");
        UserInfoBean reader = signIn(newMobile());
        JournalDetailActivity detail = open(id);
        // The author deletes the journal behind the open screen, and the reader becomes the
        // current user again.
        GlobalData.setUserInfoBean(author);
        post("log/dels/", "{\"log_id\":" + id + "}");
        GlobalData.setUserInfoBean(reader);

        click(detail, R.id.tv_praise);
        settle();
        assertEquals("日志不存在或不可见", ShadowToast.getTextOfLatestToast());
        assertEquals("赞0", text(detail, R.id.tv_praise_count));
        // Resetting the toasts ensures the next check cannot pass on the toast left from the like.
        ShadowToast.reset();
        click(detail, R.id.tv_collection);
        settle();
        assertEquals("日志不存在或不可见", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.tv_comment);
        send(detail, "还在吗");
        assertEquals("日志不存在或不可见", ShadowToast.getTextOfLatestToast());
        // The failed comment keeps the dialog open with the typed text still in it.
        assertEquals("还在吗", text(detail.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment").getView(), R.id.et_comment));
    }

    @Test
    public void commentReplyAndLikeACommentThroughTheCommentDialog() {
        signIn(newMobile());
        int id = journal("求评论", "");
        signIn(newMobile());
        JournalDetailActivity detail = open(id);

        click(detail, R.id.tv_comment);
        // Input that is only a space is rejected with a toast before any request is sent.
        send(detail, " ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        send(detail, "好日志");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful comment closes the dialog and updates the count, the list and the server.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment"));
        assertEquals("1条评论", text(detail, R.id.tv_comment_count));
        assertEquals("好日志", text(row(detail, COMMENTS, 0), R.id.tv_comment_content));
        assertEquals("好日志", firstComment(id).get("lbc_text").getAsString());

        // The reply button on a comment row opens the same dialog, now replying to that comment;
        // afterwards the row shows a reply preview.
        row(detail, COMMENTS, 0).findViewById(R.id.ib_comment).performClick();
        send(detail, "谢谢");
        View preview = row(detail, COMMENTS, 0).findViewById(R.id.tv_comment_answer);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("谢谢", firstComment(id).getAsJsonArray("two_comment").get(0).getAsJsonObject().get("lbt_text").getAsString());
        preview.performClick();
        // With a single reply, tapping the preview starts no activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        row(detail, COMMENTS, 0).findViewById(R.id.tv_like).performClick();
        settle();
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(detail, COMMENTS, 0), R.id.tv_like));
        assertEquals(1, firstComment(id).get("lbc_liked_num").getAsInt());
    }

    @Test
    public void repliesListPagesLikesAReplyAndReplies() {
        signIn(newMobile());
        int id = journal("热门评论", "");
        // A comment with eleven replies, so its reply list spans two pages.
        int comment = data(post("log_comment/", "{\"log_id\":" + id + ",\"lbc_text\":\"楼主\"}")).get("id").getAsInt();
        for (int i = 1; i <= 11; i++) {
            post("log_comment_two/", "{\"log_comment_id\":" + comment + ",\"lbt_text\":\"回复" + i + "\"}");
        }
        signIn(newMobile());
        JournalDetailActivity detail = open(id);
        // With eleven replies, tapping the preview opens the reply list screen.
        row(detail, COMMENTS, 0).findViewById(R.id.tv_comment_answer).performClick();
        JournalCommentListActivity replies = next();
        settle();
        // Replies also come ten to a page.
        assertEquals(10, count(replies, R.id.recycler_view));
        loadMore(replies);
        assertEquals(11, count(replies, R.id.recycler_view));

        row(replies, R.id.recycler_view, 0).findViewById(R.id.tv_like).performClick();
        settle();
        assertEquals("1", text(row(replies, R.id.recycler_view, 0), R.id.tv_like));
        String two = "log_comment_two/?log_comment_id=" + comment;
        assertEquals(1, jget(two).getAsJsonArray("results").get(0).getAsJsonObject().get("lbt_liked_num").getAsInt());

        // The new reply is expected as the second item on page 2, after the eleventh reply, so
        // replies run oldest first.
        row(replies, R.id.recycler_view, 3).findViewById(R.id.ib_comment).performClick();
        send(replies, "同问");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("同问", jget(two + "&page=2").getAsJsonArray("results").get(1).getAsJsonObject().get("lbt_text").getAsString());
        ViewGroup preview = row(detail, COMMENTS, 0).findViewById(R.id.tv_comment_answer);
        // The detail screen's preview is expected to show the new total of 12 without a manual
        // reload.
        assertEquals("查看12评论", ((TextView) preview.getChildAt(1)).getText().toString());
    }

    @Test
    public void followAndUnfollowTheAuthorButNotMyself() {
        UserInfoBean author = signIn(newMobile());
        int id = journal("关注我", "");
        signIn(newMobile());
        JournalDetailActivity detail = open(id);
        // The follow button sits in the header and is shown for another user's journal.
        ImageButton follow = detail.findViewById(R.id.user_info).findViewById(R.id.ib_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        settle();
        assertEquals(author.uuid, jget("follow/").getAsJsonArray("results").get(0).getAsJsonObject().get("follow_user").getAsString());
        // The button's icon is expected to follow the state: one picture when followed, another
        // when not.
        assertEquals(R.mipmap.my_fans_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        settle();
        assertEquals(0, jget("follow/").get("count").getAsInt());
        assertEquals(R.mipmap.my_fans_unfollow, shadowOf(follow.getDrawable()).getCreatedFromResId());

        // On the viewer's own journal the follow button is hidden.
        JournalDetailActivity own = open(journal("我自己的", ""));
        assertEquals(View.GONE, own.findViewById(R.id.user_info).findViewById(R.id.ib_follow).getVisibility());

        // A follow made elsewhere, with no callback, reaches the detail; one whose journal never loaded lets it pass
        JournalDetailActivity gone = open(id + 1_000_000);
        // The follow is made from a screen whose journal id does not exist and with no callback;
        // the first detail screen must still switch its icon.
        FollowUtils.newInstance(gone).follow(author.uuid, true);
        settle();
        assertEquals(R.mipmap.my_fans_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        // No error is expected from EventBus while the event reaches a screen that never loaded
        // its journal.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    /** What Glide was last asked to show as the row's avatar: an address or a picture of the app's. */
    private static Object avatarOf(View row) {
        ImageView avatar = row.findViewById(R.id.iv_user_avatar);
        // A new target over the same view reads back the request Glide stored on it, and the
        // request's model field holds the address or resource it was asked to load.
        return ReflectionHelpers.getField(new DrawableImageViewTarget(avatar).getRequest(), "model");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentAndReplyRowsWithoutAvatarDoNotKeepTheAvatarOfTheirRowsEarlierUser() {
        signIn(newMobile());
        int id = journal("头像", "");
        signIn(newMobile());
        // This second user has an avatar and writes a comment and one reply; a third user without
        // an avatar adds the second reply.
        String avatar = avatar();
        int comment = data(post("log_comment/", "{\"log_id\":" + id + ",\"lbc_text\":\"有头像\"}")).get("id").getAsInt();
        post("log_comment_two/", "{\"log_comment_id\":" + comment + ",\"lbt_text\":\"有头像\"}");
        signIn(newMobile());
        post("log_comment_two/", "{\"log_comment_id\":" + comment + ",\"lbt_text\":\"无头像\"}");
        JournalDetailActivity detail = open(id);
        assertEquals(avatar, avatarOf(row(detail, COMMENTS, 0)));
        // The new avatarless comment goes to the top after the refresh, so row 0 is reused for it
        // and must show the app's default picture, not the earlier address.
        post("log_comment/", "{\"log_id\":" + id + ",\"lbc_text\":\"无头像\"}");
        ((SmartRefreshLayout) detail.findViewById(R.id.refresh_layout)).autoRefresh();
        settle();
        assertEquals("无头像", text(row(detail, COMMENTS, 0), R.id.tv_comment_content));
        assertEquals(R.mipmap.test_avatar, avatarOf(row(detail, COMMENTS, 0)));

        // The earlier comment with both replies is now row 1.
        row(detail, COMMENTS, 1).findViewById(R.id.tv_comment_answer).performClick();
        JournalCommentListActivity replies = next();
        settle();
        RecyclerView list = replies.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder first = list(list).findViewHolderForAdapterPosition(0);
        assertEquals(avatar, avatarOf(first.itemView));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(first, 1); // as when recycled
        // Rebinding the holder of the first reply to the second, avatarless one must replace the
        // avatar, not keep the one already loaded.
        assertEquals(R.mipmap.test_avatar, avatarOf(first.itemView));
    }
}
