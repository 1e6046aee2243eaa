/*
 * Robolectric tests of the people screens: fans, follows, finding a friend by nickname, another
 * user's home, and the message list. Each test builds its data by signing in several fresh users
 * and calling the server's API through call and post, switching back with as, then opens a screen
 * and polls with waitUntil until its lists reach the expected counts. following reads the follow
 * list from the server, so the effect of a tap is checked there and not only on screen. Lists load
 * 10 rows per page, so most tests create more than 10 items and trigger one load-more.
 */
package com.dravalix.seaweed;

import static com.dravalix.seaweed.MeTest.as;
import static com.dravalix.seaweed.MeTest.call;
import static com.dravalix.seaweed.MeTest.newJournal;
import static com.dravalix.seaweed.MeTest.newQuestion;
import static com.dravalix.seaweed.MeTest.text;
import static com.dravalix.seaweed.MeTest.count;
import static com.dravalix.seaweed.MeTest.loadMore;
import static com.dravalix.seaweed.MeTest.pages;
import static com.dravalix.seaweed.MeTest.row;
import static com.dravalix.seaweed.MeTest.tab;
import static com.dravalix.seaweed.MeTest.tabTitles;
import static com.dravalix.seaweed.MeTest.tap;
import static com.dravalix.seaweed.MeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.message.MessageDetailActivity;
import com.dravalix.seaweed.module.message.MessageListActivity;
import com.dravalix.seaweed.module.myfans.MyFansActivity;
import com.dravalix.seaweed.module.myfans.adapter.MyFansAdapter;
import com.dravalix.seaweed.module.myfollow.MyFollowActivity;
import com.dravalix.seaweed.module.myfollow.MyFriendAddActivity;
import com.dravalix.seaweed.module.otheruserinfo.OtherUserHomeActivity;
import com.dravalix.seaweed.module.questions.AnswerDetailActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** G4 fans, follows and adding a friend; G5 another user's home; G6 my messages. */
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest extends AppTest {

    /** The uuids I follow (or, with fans, who follow me), as the server holds them. */
    static List<String> following(boolean fans) {
        // page_size=100 returns the whole list in one response for the dozen or fewer users these
        // tests create, so only the first results array is read.
        List<String> out = new ArrayList<>();
        for (JsonElement e : call("GET", "follow/?page_size=100" + (fans ? "&fans=true" : ""), null).getAsJsonArray("results")) {
            out.add(e.getAsJsonObject().get("uuid").getAsString());
        }
        return out;
    }

    /**
     * Tells the button's state by the resource id Robolectric recorded for its current drawable.
     */
    static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** The follow button of the row at pos. */
    static View button(View root, int pos) {
        return row(root, pos).findViewById(R.id.ib_follow_state);
    }

    /**
     * The follow is made by whichever user is signed in at the time of the call.
     */
    static void follow(String uuid) {
        post("follow/", "{\"follow_user\":\"" + uuid + "\"}");
    }

    @Test
    public void fansPageFollowBackAndUnfollowAMutualFan() {
        UserInfoBean me = signIn(newMobile());
        List<UserInfoBean> fans = new ArrayList<>();
        // Eleven new users each sign in and follow me; fans.get(10) is the last to follow.
        for (int i = 0; i < 11; i++) {
            fans.add(signIn(newMobile()));
            follow(me.uuid);
        }
        as(me);
        follow(fans.get(10).uuid);
        MyFansActivity screen = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> count(root) == 10);
        loadMore(root);
        waitUntil(() -> count(root) == 11);
        assertEquals(R.mipmap.my_fans_each_follow, icon(button(root, 0)));
        assertEquals(R.mipmap.my_fans_unfollow, icon(button(root, 1)));

        // Following fan 9 back is checked on the server; the list then reloads to its first 10
        // rows and row 1 shows the mutual icon.
        button(root, 1).performClick();
        waitUntil(() -> following(false).contains(fans.get(9).uuid));
        waitUntil(() -> count(root) == 10 && icon(button(root, 1)) == R.mipmap.my_fans_each_follow);
        // The mutual button in row 0 unfollows fans.get(10).
        button(root, 0).performClick();
        waitUntil(() -> !following(false).contains(fans.get(10).uuid));

        // A row tap opens that user's home with their uuid as userId; row 2 is fans.get(8).
        Intent home = tap(row(root, 2));
        assertEquals(OtherUserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(fans.get(8).uuid, home.getStringExtra("userId"));
        // The third child of the title bar opens the add-friend screen.
        assertEquals(MyFriendAddActivity.class.getName(),
                tap(((ViewGroup) screen.findViewById(R.id.fl_title)).getChildAt(2)).getComponent().getClassName());

        // A row bound again to a fan without an avatar no longer shows the avatar of the one before
        RecyclerView.Adapter adapter = new MyFansAdapter(screen, Arrays.asList(new MyFollowFriendListBean(
                server.baseUrl() + "static/crew-deck.png", "a", "甲"), new MyFollowFriendListBean("", "b", "乙")));
        // A holder is created and bound by hand, first to the fan with an image url and then to
        // the one with an empty avatar.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((ViewGroup) root, 0);
        ImageView avatar = holder.itemView.findViewById(R.id.iv_user_avatar);
        Drawable layoutAvatar = avatar.getDrawable();
        adapter.onBindViewHolder(holder, 0);
        // The first wait needs the image load to replace the layout's drawable, and the second
        // needs the rebind to change it once more.
        waitUntil(() -> avatar.getDrawable() != null && avatar.getDrawable() != layoutAvatar);
        Drawable first = avatar.getDrawable();
        adapter.onBindViewHolder(holder, 1);
        waitUntil(() -> avatar.getDrawable() != first);
    }

    @Test
    public void followsPageAndUnfollowFromTheList() {
        List<UserInfoBean> others = new ArrayList<>();
        // Eleven users are created, then a new user signs in and follows them all in order.
        for (int i = 0; i < 11; i++) {
            others.add(signIn(newMobile()));
        }
        signIn(newMobile());
        for (UserInfoBean u : others) {
            follow(u.uuid);
        }
        MyFollowActivity screen = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> count(root) == 10);
        loadMore(root);
        waitUntil(() -> count(root) == 11);
        // The list is newest first, so the last row, index 10, is others.get(0), the first one
        // followed.
        Intent home = tap(row(root, 10));
        assertEquals(others.get(0).uuid, home.getStringExtra("userId"));

        // Row 0 is others.get(10); its button unfollows it, leaving 10 on the server, and the
        // reloaded list fits in one page, so a load-more is refused.
        button(root, 0).performClick();
        waitUntil(() -> following(false).size() == 10);
        assertFalse(following(false).contains(others.get(10).uuid));
        waitUntil(() -> count(root) == 10);
        assertFalse(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    /**
     * The screen searches on the keyboard's search action, not on each edit of the text.
     */
    static void search(MyFriendAddActivity screen, String text) {
        TextView box = screen.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void addFriendSearchesByNicknameAndFollowsOne() {
        // A suffix of a fresh mobile number makes both nicknames unique to this run, so the search
        // finds just these two users.
        String tag = newMobile().substring(5);
        UserInfoBean wang = signIn(newMobile());
        // Each rename is made while that user is signed in; the second one uses GlobalData.UUID,
        // the uuid stored at sign-in.
        call("PUT", "users/" + wang.uuid + "/", "{\"nickname\":\"海员" + tag + "王\"}");
        signIn(newMobile());
        call("PUT", "users/" + GlobalData.UUID + "/", "{\"nickname\":\"海员" + tag + "李\"}");
        // A third user, who follows no one, does the search.
        signIn(newMobile());
        MyFriendAddActivity screen = Robolectric.buildActivity(MyFriendAddActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        search(screen, "海员" + tag);
        waitUntil(() -> count(root) == 2);
        // The two results can come in either order, so Wang's row is picked by the name's last
        // character.
        View wangRow = text(row(root, 0), R.id.tv_user_name).endsWith("王") ? row(root, 0) : row(root, 1);
        assertEquals(R.mipmap.my_fans_unfollow, icon(wangRow.findViewById(R.id.ib_follow_state)));
        wangRow.findViewById(R.id.ib_follow_state).performClick();
        waitUntil(() -> following(false).contains(wang.uuid));

        // A query no nickname matches empties the list and shows the empty hint.
        search(screen, "没有这个人" + tag);
        waitUntil(() -> count(root) == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void otherUsersHomeShowsHeaderTogglesFollowAndListsItsTabs() {
        UserInfoBean fan = signIn(newMobile());
        String mobile = newMobile();
        UserInfoBean other = signIn(mobile);
        call("PUT", "users/" + other.uuid + "/", "{\"autograph\":\"四海为家\"}");
        // other follows fan; fan and a third user then follow other, giving other 2 fans and 1
        // follow, the counts the header shows.
        follow(fan.uuid);
        // other posts 11 journals and 11 questions and answers each question itself, so all three
        // tabs have 11 items.
        for (int i = 1; i <= 11; i++) {
            newJournal("他的日志" + i);
            int q = newQuestion("他的问题" + i);
            call("POST", "answer/", "{\"question_id\":" + q + ",\"content\":\"他答\"}");
        }
        as(fan);
        follow(other.uuid);
        // The viewer is the third user, whose only follow is other, so the follows list has one
        // row.
        signIn(newMobile());
        follow(other.uuid);
        MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        View list = follows.getWindow().getDecorView();
        waitUntil(() -> count(list) == 1);
        row(list, 0).performClick();
        OtherUserHomeActivity home = next();
        View root = home.getWindow().getDecorView();
        // A user with no nickname is shown with a fixed prefix followed by the mobile from index
        // 7; the autograph appears in tv_user_id.
        waitUntil(() -> text(root, R.id.tv_user_name).equals("用户" + mobile.substring(7)));
        assertEquals("四海为家", text(root, R.id.tv_user_id));
        assertEquals("2", text(root, R.id.tv_fans_count));
        assertEquals("1", text(root, R.id.tv_follow_count));
        // my_fans_follow marks that the viewer follows this user; each tap flips both the icon and
        // the server's follow list.
        assertEquals(R.mipmap.my_fans_follow, icon(home.findViewById(R.id.ib_follow)));

        home.findViewById(R.id.ib_follow).performClick();
        waitUntil(() -> icon(home.findViewById(R.id.ib_follow)) == R.mipmap.my_fans_unfollow);
        assertFalse(following(false).contains(other.uuid));
        home.findViewById(R.id.ib_follow).performClick();
        waitUntil(() -> icon(home.findViewById(R.id.ib_follow)) == R.mipmap.my_fans_follow);
        assertTrue(following(false).contains(other.uuid));

        assertEquals("日志 回答 提问", tabTitles(home));
        List<View> pages = pages(home);
        waitUntil(() -> count(pages.get(0)) == 10 && count(pages.get(1)) == 10 && count(pages.get(2)) == 10);
        // Lists are newest first: the journal tab starts with number 11, and row 10 of the
        // question tab is question 1.
        assertEquals("他的日志11", title(pages.get(0), 0));
        // Each tab is selected before its load-more is triggered.
        for (int i = 0; i < 3; i++) {
            tab(home, i);
            loadMore(pages.get(i));
        }
        waitUntil(() -> count(pages.get(0)) == 11 && count(pages.get(1)) == 11 && count(pages.get(2)) == 11);
        assertEquals("他的问题1", title(pages.get(2), 10));
    }

    // ---- G6

    private static JsonArray messages() {
        // The test relies on the server's order matching the order of the screen's rows.
        return call("GET", "my_msg/?page_size=100", null).getAsJsonArray("results");
    }

    /**
     * A push_id not in the list fails the test instead of returning false.
     */
    private static boolean read(int pushId) {
        for (JsonElement m : messages()) {
            if (m.getAsJsonObject().get("push_id").getAsInt() == pushId) {
                return m.getAsJsonObject().get("is_read").getAsBoolean();
            }
        }
        throw new AssertionError("no message " + pushId);
    }

    @Test
    public void messagesPageAndATapOpensTheirTargetAndMarksThemRead() {
        // A welcome notice and 11 messages from others: likes and a comment on my journal, an invitation,
        // an agree and a comment on my answer.
        UserInfoBean me = signIn(newMobile());
        int journal = newJournal("今天到港");
        int question = newQuestion("我的问题");
        // The answer id is kept to check where the answer messages lead.
        int answer = call("POST", "answer/", "{\"question_id\":" + question + ",\"content\":\"我的回答\"}").get("id").getAsInt();
        // The seventh liker also comments, invites me, agrees with and comments on my answer: 7 +
        // 4 = 11 messages, 12 with the welcome notice.
        for (int i = 0; i < 7; i++) {
            signIn(newMobile());
            post("log/liked/", "{\"log_id\":" + journal + "}");
        }
        post("log_comment/", "{\"log_id\":" + journal + ",\"lbc_text\":\"一路顺风\"}");
        int theirs = newQuestion("谁懂轮机");
        post("invite/", "{\"question_id\":" + theirs + ",\"user_id\":\"" + me.uuid + "\"}");
        post("answer/approval/", "{\"answer_id\":" + answer + ",\"yes_no\":\"yes\"}");
        post("answer_comment/", "{\"answer_id\":" + answer + ",\"content\":\"说得好\"}");
        as(me);
        // The server's list is read first so that message i can be matched with row i.
        JsonArray all = messages();
        View root = Robolectric.buildActivity(MessageListActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> count(root) == 10);
        loadMore(root);
        waitUntil(() -> count(root) == 12);
        // kinds gathers one bit per target: 8 the welcome detail, 1 a question, 2 and 4 the two
        // answer kinds; 15 proves all four were reached.
        int kinds = 0;
        for (int i = 0; i < 12; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            int type = m.get("msg_type").getAsInt(), details = m.get("details_type").getAsInt();
            assertEquals(m.get("push_text").getAsString(), text(row(root, i), R.id.tv_message_desc));
            // An unread row's counter background is not a ColorDrawable; it becomes one once the
            // message is read.
            assertFalse(row(root, i).findViewById(R.id.tv_message_count).getBackground() instanceof ColorDrawable);
            Intent open = tap(row(root, i));
            String screen = open.getComponent().getClassName();
            // msg_type 0 opens the message detail and 1 the journal; other types go by
            // details_type, 1 to the question and other values to the answer.
            if (type == 0) {
                assertEquals(MessageDetailActivity.class.getName(), screen);
                View detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get().getWindow().getDecorView();
                assertEquals("欢迎加入", text(detail, R.id.tv_title));
                assertEquals(m.get("push_text").getAsString(), text(detail, R.id.tv_content));
                kinds |= 8;
            } else if (type == 1) {
                assertEquals(JournalDetailActivity.class.getName(), screen);
                assertEquals(journal, open.getIntExtra("log_id", 0));
            } else if (details == 1) {
                assertEquals(QuestionsDetailActivity.class.getName(), screen);
                assertEquals(m.get("details_id").getAsInt(), open.getIntExtra("questionsId", 0));
                kinds |= 1;
            } else {
                assertEquals(AnswerDetailActivity.class.getName(), screen);
                assertEquals(answer, open.getIntExtra("answerId", 0));
                kinds |= details == 4 ? 2 : 4;
            }
            // The values are copied to effectively final locals for the lambda, which waits until
            // both the server and the row show the message as read.
            int pushId = m.get("push_id").getAsInt(), pos = i;
            waitUntil(() -> read(pushId) && row(root, pos).findViewById(R.id.tv_message_count).getBackground() instanceof ColorDrawable);
        }
        assertEquals(15, kinds);
    }
}
