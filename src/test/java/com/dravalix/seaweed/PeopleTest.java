package com.dravalix.seaweed;

import static com.dravalix.seaweed.MeTest.as;
import static com.dravalix.seaweed.MeTest.call;
import static com.dravalix.seaweed.MeTest.newJournal;
import static com.dravalix.seaweed.MeTest.newQuestion;
import static com.dravalix.seaweed.MeTest.text;
import static com.dravalix.seaweed.MyContentTest.count;
import static com.dravalix.seaweed.MyContentTest.loadMore;
import static com.dravalix.seaweed.MyContentTest.pages;
import static com.dravalix.seaweed.MyContentTest.row;
import static com.dravalix.seaweed.MyContentTest.tab;
import static com.dravalix.seaweed.MyContentTest.tabTitle;
import static com.dravalix.seaweed.MyContentTest.tap;
import static com.dravalix.seaweed.MyContentTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.seaweed.module.myfans.MyFansActivity;
import com.dravalix.seaweed.module.myfollow.MyFollowActivity;
import com.dravalix.seaweed.module.myfollow.MyFriendAddActivity;
import com.dravalix.seaweed.module.otheruserinfo.OtherUserHomeActivity;
import com.dravalix.seaweed.utils.RouteUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** G4 fans, follows and adding a friend; G5 another user's home. */
@Config(qualifiers = "w360dp-h640dp")
public class PeopleTest extends AppTest {

    /** The uuids I follow (or, with fans, who follow me), as the server holds them. */
    static List<String> following(boolean fans) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : call("GET", "follow/?page_size=100" + (fans ? "&fans=true" : ""), null).getAsJsonArray("results")) {
            out.add(e.getAsJsonObject().get("uuid").getAsString());
        }
        return out;
    }

    static int icon(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    static void follow(String uuid) {
        post("follow/", "{\"follow_user\":\"" + uuid + "\"}");
    }

    @Test
    public void fansPageFollowBackAndUnfollowAMutualFan() {
        UserInfoBean me = signIn(newMobile());
        List<UserInfoBean> fans = new ArrayList<>();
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
        assertEquals(R.mipmap.my_fans_each_follow, icon(row(root, 0).findViewById(R.id.ib_follow_state)));
        assertEquals(R.mipmap.my_fans_unfollow, icon(row(root, 1).findViewById(R.id.ib_follow_state)));

        row(root, 1).findViewById(R.id.ib_follow_state).performClick();
        waitUntil(() -> following(false).contains(fans.get(9).uuid));
        waitUntil(() -> count(root) == 10 && icon(row(root, 1).findViewById(R.id.ib_follow_state)) == R.mipmap.my_fans_each_follow);
        row(root, 0).findViewById(R.id.ib_follow_state).performClick();
        waitUntil(() -> !following(false).contains(fans.get(10).uuid));
        assertEquals(11, following(true).size());

        Intent home = tap(row(root, 2));
        assertEquals(OtherUserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(fans.get(8).uuid, home.getStringExtra("userId"));
        assertEquals(MyFriendAddActivity.class.getName(),
                tap(((ViewGroup) screen.findViewById(R.id.fl_title)).getChildAt(2)).getComponent().getClassName());
    }

    @Test
    public void followsPageAndUnfollowFromTheList() {
        List<UserInfoBean> others = new ArrayList<>();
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
        Intent home = tap(row(root, 10));
        assertEquals(others.get(0).uuid, home.getStringExtra("userId"));

        row(root, 0).findViewById(R.id.ib_follow_state).performClick();
        waitUntil(() -> following(false).size() == 10);
        assertFalse(following(false).contains(others.get(10).uuid));
        waitUntil(() -> count(root) == 10);
        // The last page came back without next: load-more is off.
        assertFalse(((com.scwang.smartrefresh.layout.SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    static void search(MyFriendAddActivity screen, String text) {
        TextView box = screen.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void addFriendSearchesByNicknameAndFollowsOne() {
        String tag = newMobile().substring(5);
        UserInfoBean wang = signIn(newMobile());
        call("PUT", "users/" + wang.uuid + "/", "{\"nickname\":\"海员" + tag + "王\"}");
        signIn(newMobile());
        call("PUT", "users/" + GlobalData.UUID + "/", "{\"nickname\":\"海员" + tag + "李\"}");
        signIn(newMobile());
        MyFriendAddActivity screen = Robolectric.buildActivity(MyFriendAddActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        search(screen, "海员" + tag);
        waitUntil(() -> count(root) == 2);
        View wangRow = text(row(root, 0), R.id.tv_user_name).endsWith("王") ? row(root, 0) : row(root, 1);
        assertEquals(R.mipmap.my_fans_unfollow, icon(wangRow.findViewById(R.id.ib_follow_state)));
        wangRow.findViewById(R.id.ib_follow_state).performClick();
        waitUntil(() -> following(false).contains(wang.uuid));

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
        follow(fan.uuid);
        for (int i = 1; i <= 11; i++) {
            newJournal("他的日志" + i);
            int q = newQuestion("他的问题" + i);
            call("POST", "answer/", "{\"question_id\":" + q + ",\"content\":\"他答\"}");
        }
        as(fan);
        follow(other.uuid);
        signIn(newMobile());
        follow(other.uuid);
        MyFollowActivity follows = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        View list = follows.getWindow().getDecorView();
        waitUntil(() -> count(list) == 1);
        row(list, 0).performClick();
        OtherUserHomeActivity home = next();
        View root = home.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_user_name).equals("用户" + mobile.substring(7)));
        assertEquals("四海为家", text(root, R.id.tv_user_id));
        assertEquals("2", text(root, R.id.tv_fans_count));
        assertEquals("1", text(root, R.id.tv_follow_count));
        assertEquals(R.mipmap.my_fans_follow, icon(home.findViewById(R.id.ib_follow)));

        home.findViewById(R.id.ib_follow).performClick();
        waitUntil(() -> icon(home.findViewById(R.id.ib_follow)) == R.mipmap.my_fans_unfollow);
        assertFalse(following(false).contains(other.uuid));
        home.findViewById(R.id.ib_follow).performClick();
        waitUntil(() -> icon(home.findViewById(R.id.ib_follow)) == R.mipmap.my_fans_follow);
        assertTrue(following(false).contains(other.uuid));

        assertEquals("日志", tabTitle(home, 0));
        assertEquals("回答", tabTitle(home, 1));
        assertEquals("提问", tabTitle(home, 2));
        List<View> pages = pages(home);
        waitUntil(() -> count(pages.get(0)) == 10 && count(pages.get(1)) == 10 && count(pages.get(2)) == 10);
        assertEquals("他的日志11", title(pages.get(0), 0));
        for (int i = 0; i < 3; i++) {
            tab(home, i);
            loadMore(pages.get(i));
        }
        waitUntil(() -> count(pages.get(0)) == 11 && count(pages.get(1)) == 11 && count(pages.get(2)) == 11);
        assertEquals("他的问题1", title(pages.get(2), 10));
    }
}
