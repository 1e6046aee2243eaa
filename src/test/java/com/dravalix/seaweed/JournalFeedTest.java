/*
 * Checks the home screen's journal tab, with its followed, found and nearby feeds, and the journal
 * search screen against journals created through the server. Static helpers reach into the view
 * tree. journalTab clicks the bottom bar's journal item and returns the HomeJournalFragment view.
 * feed takes one page of that tab's ViewPager and waits for its view. pull starts a refresh or a
 * load-more on the SmartRefreshLayout that wraps a list, then settles. The nearby feed reads the
 * user's position from GlobalData, and forgetThePlace resets it to zero after each test.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.base.ViewPageFragmentAdapter;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.JournalSearchActivity;
import com.dravalix.seaweed.module.journal.fragment.HomeJournalFragment;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class JournalFeedTest extends JournalTestBase {

    /** The journal tab of the home screen, after a tap on it in the bottom bar. */
    static View journalTab(HomeActivity home) {
        // The bottom bar is the last child of fl_container's parent, and child 1 of its first
        // child is the journal item, so any change to that layout breaks this path.
        ViewGroup root = (ViewGroup) home.findViewById(R.id.fl_container).getParent();
        ((ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0)).getChildAt(1).performClick();
        // get() throws if no HomeJournalFragment was created by the click.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeJournalFragment).findFirst().get().getView();
    }

    /** The list of the journal tab's page i (关注, 发现, 附近). */
    static RecyclerView feed(HomeActivity home, int i) {
        ViewPager pager = journalTab(home).findViewById(R.id.view_page);
        // Page fragments come from the adapter by index: 0 关注, 1 发现, 2 附近. The pager may not have
        // built the page's view yet, hence the wait.
        Fragment page = ((ViewPageFragmentAdapter) pager.getAdapter()).getItem(i);
        waitUntil(() -> page.getView() != null);
        return page.getView().findViewById(R.id.recycler_journal);
    }

    static String title(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.tv_title);
    }

    static void pull(RecyclerView rv, boolean more) {
        // The list's direct parent must be the SmartRefreshLayout; more=true loads the next page,
        // false reloads from the first.
        SmartRefreshLayout layout = (SmartRefreshLayout) rv.getParent();
        if (more) {
            layout.autoLoadMore();
        } else {
            layout.autoRefresh();
        }
        settle();
    }

    @After
    public void forgetThePlace() {
        GlobalData.USER_LATITUDE = 0;
        GlobalData.USER_LONGITUDE = 0;
    }

    @Test
    public void feedsShowFollowedFoundAndNearbyJournalsPageAndReload() {
        // A random position, latitude 10 to 50 and longitude 100 to 120, shared by this run's
        // journals and the reader.
        double lat = 10 + Math.random() * 40, lon = 100 + Math.random() * 20;
        UserInfoBean author = signIn(newMobile());
        // Eleven journals, one more than a page of 10, so the followed feed needs a second page to
        // show the oldest, 关注1.
        for (int i = 1; i <= 11; i++) {
            journal("关注" + i, "", lon, lat);
        }
        signIn(newMobile());
        // A stranger's journal 0.01 degrees east is newest in the found feed, and the nearby feed
        // counts it along with the author's 11, for 12.
        journal("路人", "", lon + 0.01, lat);
        UserInfoBean reader = signIn(newMobile());
        post("follow/", "{\"follow_user\":\"" + author.uuid + "\"}");
        GlobalData.USER_LATITUDE = lat;
        GlobalData.USER_LONGITUDE = lon;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Followed shows 10 rows with 关注11 first; after load-more, 关注1 sits at position 10.
        RecyclerView follow = feed(home, 0), find = feed(home, 1), nearby = feed(home, 2);
        settle();
        TabLayout tabs = journalTab(home).findViewById(R.id.tab_layout);
        assertEquals("关注", tabs.getTabAt(0).getText());
        assertEquals(10, follow.getAdapter().getItemCount());
        assertEquals("关注11", title(follow, 0));
        pull(follow, true);
        assertEquals("关注1", title(follow, 10));
        assertEquals("路人", title(find, 0));
        pull(nearby, true);
        assertEquals(12, nearby.getAdapter().getItemCount());

        // 关注12 is posted as the author while the screen stays open, then the reader is restored as
        // the signed-in user.
        GlobalData.setUserInfoBean(author);
        journal("关注12", "", lon, lat);
        GlobalData.setUserInfoBean(reader);
        // After the detail opens and a praise is sent, the followed feed is reloaded: still a page
        // of 10, with 关注12 first. The found feed keeps 路人 on top until it is pulled to refresh.
        row(follow, 0).performClick();
        JournalDetailActivity detail = next();
        settle();
        assertEquals("关注11", text(detail, R.id.tv_content));
        click(detail, R.id.tv_praise);
        settle();
        assertEquals(10, follow.getAdapter().getItemCount());
        assertEquals("关注12", title(follow, 0));
        assertEquals("路人", title(find, 0));
        pull(find, false);
        assertEquals("关注12", title(find, 0));
    }

    @Test
    public void searchFindsJournalsByTextPagesAndShowsTheEmptyState() {
        // The nanoTime suffix makes the word unique to this run, so only the 11 journals below can
        // match it.
        String word = "搜" + System.nanoTime();
        signIn(newMobile());
        for (int i = 1; i <= 11; i++) {
            journal(word + "-" + i, "");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = journalTab(home);
        shadowOf(app()).clearNextStartedActivities();
        tab.findViewById(R.id.tv_search).performClick();
        JournalSearchActivity search = next();
        EditText field = search.findViewById(R.id.et_search);

        // A word no journal contains shows the empty view and no rows.
        field.setText(word + "-无");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, count(search, R.id.recycler_view));

        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(10, count(search, R.id.recycler_view));
        // The first load-more runs with no active network. After it is restored, a second
        // load-more must still bring the eleventh match, -1, to position 10, so the offline
        // attempt must not lose or skip that page.
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        loadMore(search);
        shadowOf(network).setActiveNetworkInfo(online);
        loadMore(search);
        assertEquals(word + "-1", title(search.findViewById(R.id.recycler_view), 10));
    }

    @Test
    public void aFoundCardWithoutCoverShowsNoCoverOfTheCardItsRowShowedBefore() throws Exception {
        // Two journals under one unique word: one with a 40x30 PNG cover and one with text only.
        String word = "封面" + System.nanoTime();
        signIn(newMobile());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        journal(word + "图", "", material("c.png", png.toByteArray()));
        journal(word + "字", "");
        JournalSearchActivity search = Robolectric.buildActivity(JournalSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        field.setText(word + "图");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Searching the picture journal first makes row 0 load a cover.
        ImageView cover = row(search, R.id.recycler_view, 0).findViewById(R.id.iv_cover);
        waitUntil(() -> cover.getDrawable() != null);
        field.setText(word + "字");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The second search reuses the same row view. Its cover must be cleared and its height
        // reset to wrap_content, so the earlier picture and size do not carry over.
        assertSame(cover, row(search, R.id.recycler_view, 0).findViewById(R.id.iv_cover));
        assertNull(cover.getDrawable());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, cover.getLayoutParams().height);
    }
}
