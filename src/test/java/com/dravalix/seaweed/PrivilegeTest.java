/*
 * Robolectric tests for the home screen's privilege tab, its function dialog, the older Home2
 * privilege screen and the two VIP dialogs, run against the test server that the AppTest helpers
 * reach. Each test signs in a fresh user, opens a screen, taps tiles or dialog entries and then
 * checks what was started. That is either a WebViewActivity with its URL, or an
 * InformationListActivity whose RoutingBean title and id are compared with the server's article
 * count for that category. Started intents queue up in the shadow application, so helpers pop or
 * peek them in the order the taps made them. One stale intent left in the queue would shift every
 * later assertion.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.RoutingBean;
import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.seaweed.information.InformationListActivity;
import com.dravalix.seaweed.module.home.Home2Activity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.home.fragment.VipApplyDialogFragment;
import com.dravalix.seaweed.module.home.fragment.VipNeedDialogFragment;
import com.dravalix.seaweed.module.privilege.HomePrivilege2Fragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** H1-H4: the privilege tab, its function dialog, the old privilege screen, the VIP dialogs. */
@Config(qualifiers = "w360dp-h640dp")
public class PrivilegeTest extends AppTest {
    /**
     * The user signed in before each test; its first name, nickname and uuid are compared with
     * what screens and the server show.
     */
    private UserInfoBean me;

    @Before
    public void setUp() {
        me = signIn(newMobile());
        // Set before any test builds a home screen, so every screen below reads the same
        // first-launch value.
        Hawk.put(Constant.KEY_FIRST_INTO, false);
    }

    /** HomeActivity as the app opens it, switched to the privilege tab by a tap on the tab bar. */
    private HomePrivilege2Fragment privilegeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab layout's first child holds the tab views; clicking child 2 goes through the same
        // listener a user's tap would.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // Runs the fragment transaction the click posted; without it getFragments would not yet
        // hold the privilege tab.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the intents the home screen started on its own, so the first openedUrl sees only
        // what a tile started.
        drainStarted();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePrivilege2Fragment) {
                return (HomePrivilege2Fragment) f;
            }
        }
        // Fails the test rather than returning null, so callers never have to check the result.
        throw new AssertionError("no privilege tab");
    }

    /** Forgets what was started so far (the location permission prompt of the home screens). */
    private void drainStarted() {
        // Each getNextStartedActivity call pops one intent, so the empty loop ends once the queue
        // is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    private static void tapItem(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition answers null and the click throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tile that opens the function dialog; answers the dialog's entries. */
    private static List<TextView> funcDialog(HomePrivilege2Fragment tab, int tile) {
        tapItem(tab.getView(), tile);
        // The tab shows the dialog in its child fragment manager under this tag; the cast and the
        // isShowing check fail the test if the tap showed nothing.
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("HomePrivilegeFuncDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        LinearLayout entries = dialog.getView().findViewById(R.id.ll_container);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            // The entries are read in display order, and each child of the container is taken to
            // be a TextView.
            out.add((TextView) entries.getChildAt(i));
        }
        return out;
    }

    private static void tap(View v) {
        v.performClick();
        // Idles so that work posted by the click, such as a startActivity or a dismiss, has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String openedUrl() {
        // Pops the intent, so consecutive calls check consecutive starts.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The URL travels in the serializable WebViewBean extra of the started intent.
        return ((WebViewBean) intent.getSerializableExtra("WebViewBean")).url;
    }

    /** Opens the news list the app started and checks it is the category's, with its articles. */
    private void nextNewsList(String title, int category) {
        // Peeks rather than pops, because next() then takes this same intent to build the list
        // activity.
        RoutingBean bean = (RoutingBean) shadowOf(app()).peekNextStartedActivity().getSerializableExtra("RoutingBean");
        assertEquals(title, bean.title);
        assertEquals(category, bean.id);
        InformationListActivity list = next();
        RecyclerView items = list.findViewById(R.id.recycler_view);
        // Counts articles by splitting the server's JSON on the title key: n occurrences give n+1
        // pieces, so three articles split into four, and minus one gives 3.
        int articles = get("news/?news_classify_id=" + category).split("\"news_title\"").length - 1;
        assertTrue(articles > 0);
        // The list loads asynchronously, so the test polls until the adapter holds exactly the
        // server's count.
        waitUntil(() -> items.getAdapter().getItemCount() == articles);
    }

    @Test
    public void privilegeTabShowsUserTilesPagesListsAndSos() {
        View root = privilegeTab().getView();
        assertEquals(me.userBean.getFirstName(), ((TextView) root.findViewById(R.id.tv_user_name)).getText().toString());
        // The tab shows nine tiles; positions 0 to 8 are tapped below.
        assertEquals(9, ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Tiles 0, 4 and 7 and the SOS button each open a web page; every openedUrl pops one
        // intent, so the taps and the checks must alternate.
        tapItem(root, 0);
        assertEquals("http://cmbt.cn/app/IIYQi3", openedUrl());
        tapItem(root, 4);
        assertEquals("http://comms.example:8080/jeeplus/a/haishi/seafarer/check", openedUrl());
        tapItem(root, 7);
        assertEquals("https://wqs.jd.com/data/coss/tolerant/new/1_1.shtml", openedUrl());
        tap(root.findViewById(R.id.tv_sos));
        assertEquals("https://app.example/static/hc/sos.html", openedUrl());

        // Tiles 2, 5 and 6 open news lists, each with its own title and category id.
        tapItem(root, 2);
        nextNewsList("职业规划", 10);
        tapItem(root, 5);
        nextNewsList("线上培训", 17);
        tapItem(root, 6);
        nextNewsList("海上支部", 4);
    }

    @Test
    public void healthDialogOpensTheServedHealthPageAndTheInsurancePage() throws Exception {
        HomePrivilege2Fragment tab = privilegeTab();
        // Tile 1 opens the function dialog with two entries.
        List<TextView> entries = funcDialog(tab, 1);
        assertEquals(2, entries.size());

        tap(entries.get(0));
        // This entry starts its page only after an asynchronous step, so the test waits for the
        // intent instead of popping it at once.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String page = ((WebViewBean) shadowOf(app()).peekNextStartedActivity().getSerializableExtra("WebViewBean")).url;
        assertEquals(server.baseUrl() + "h5/c_yu/", page);
        WebViewActivity web = next();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The web view must load the page with a JWT Authorization header built from the current
        // global token.
        assertEquals("JWT " + GlobalData.TOKEN, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        // Fetches the same page from the server and checks that it greets the signed-in user's
        // nickname.
        assertTrue(get(page).contains(me.userBean.nickname + "，你好"));

        tap(entries.get(1));
        assertEquals("https://taifuli.taikang.com/market/public/pages/index/index.html#/ylj/login", openedUrl());
    }

    @Test
    public void sisterHomeDialogOpensEachUniversityNewsList() {
        HomePrivilege2Fragment tab = privilegeTab();
        List<TextView> entries = funcDialog(tab, 3);
        // Tile 3's entries map, in display order, to these category ids; each list's title is
        // compared with the text of the entry that was tapped.
        int[] categories = {11, 12, 13, 14, 16};
        assertEquals(categories.length, entries.size());
        for (int i = 0; i < categories.length; i++) {
            tap(entries.get(i));
            nextNewsList(entries.get(i).getText().toString(), categories[i]);
        }
    }

    @Test
    public void toolsDialogOpensItsLinksAndCancelCloses() {
        HomePrivilege2Fragment tab = privilegeTab();
        List<TextView> entries = funcDialog(tab, 8);
        // Tile 8's four entries, in display order, with the URL each one opens.
        String[] urls = {"http://weixin.shipxy.com/Shipxy/Index?openid=YOUR_OPENID", "http://wap.ocean.cnss.com.cn/",
                "http://typhoon.nmc.cn/mobile.html", "http://203.0.113.10:8080/marinecirclenews/m/index_his.jsp"};
        assertEquals(urls.length, entries.size());
        for (int i = 0; i < urls.length; i++) {
            tap(entries.get(i));
            assertEquals(urls[i], openedUrl());
        }
        // The dialog is looked up again after the taps; the cancel tap must remove it, which the
        // null lookup then confirms.
        DialogFragment dialog = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("HomePrivilegeFuncDialogFragment");
        tap(dialog.getView().findViewById(R.id.tv_cancel));
        assertNull(tab.getChildFragmentManager().findFragmentByTag("HomePrivilegeFuncDialogFragment"));
    }

    @Test
    public void oldHomeShowsPrivilegeScreenWithSosToastAndRefreshesUserWhenShownAgain() {
        // Home2Activity is built from an explicit intent for itself, then idled and drained like
        // the tab.
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class,
                new Intent(app(), Home2Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted();
        TextView name = home.findViewById(R.id.tv_user_name);
        assertEquals(me.userBean.getFirstName(), name.getText().toString());
        assertEquals(9, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        click(home, R.id.tv_sos);
        // On this screen SOS only shows a toast and starts nothing, unlike the tab's SOS.
        assertEquals("功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Signs in a second user; the name only changes after the screen is shown again by
        // switching to tab 2 and back to tab 1.
        UserInfoBean other = signIn(newMobile());
        click(home, R.id.rb_tab2);
        click(home, R.id.rb_tab1);
        assertEquals(other.userBean.getFirstName(), name.getText().toString());
    }

    @Test
    public void vipNeedDialogHandsSubmitOnAndBothButtonsClose() {
        FragmentActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<Integer> submitted = new ArrayList<>();
        VipNeedDialogFragment need = VipNeedDialogFragment.newInstance();
        // The listener records the reported position; a submit tap reports 0.
        need.setOnItemClickListener((view, position, type) -> submitted.add(position));
        need.show(host.getSupportFragmentManager(), "need");
        shadowOf(Looper.getMainLooper()).idle();
        tap(need.getView().findViewById(R.id.tv_submit));
        assertEquals(List.of(0), submitted);
        // isAdded false shows that submit also dismissed the dialog.
        assertFalse(need.isAdded());

        // A new instance under the same tag, because the first one has already been dismissed.
        VipNeedDialogFragment again = VipNeedDialogFragment.newInstance();
        again.setOnItemClickListener((view, position, type) -> submitted.add(position));
        again.show(host.getSupportFragmentManager(), "need");
        shadowOf(Looper.getMainLooper()).idle();
        tap(again.getView().findViewById(R.id.tv_cancel));
        // Cancel dismisses without calling the listener, so the recorded list still holds the one
        // earlier entry.
        assertEquals(1, submitted.size());
        assertFalse(again.isAdded());
    }

    @Test
    public void vipApplyChecksFieldsThenOpensVipOnServerAndSavedUser() {
        FragmentActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VipApplyDialogFragment apply = VipApplyDialogFragment.newInstance();
        apply.show(host.getSupportFragmentManager(), "apply");
        shadowOf(Looper.getMainLooper()).idle();
        View v = apply.getView();
        TextView name = v.findViewById(R.id.et_name), card = v.findViewById(R.id.et_id_card);

        // Fields are checked in order, name first, then ID card; a card of only spaces counts as
        // missing.
        tap(v.findViewById(R.id.tv_submit));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        card.setText("  ");
        tap(v.findViewById(R.id.tv_submit));
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());

        // A short card number gives a format toast that arrives asynchronously; the dialog stays
        // open and the user's grade stays 0.
        card.setText("12345");
        tap(v.findViewById(R.id.tv_submit));
        waitUntil(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apply.isAdded());
        assertEquals(0, GlobalData.userBean.grade);

        // A well-formed number succeeds: the dialog closes and grade 1 is set in GlobalData, in
        // the stored user and on the server.
        card.setText("11010519491231002X");
        tap(v.findViewById(R.id.tv_submit));
        waitUntil(() -> "开通成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apply.isAdded());
        assertEquals(1, GlobalData.userBean.grade);
        assertEquals(1, ((UserInfoBean) Hawk.get(Constant.KEY_USER_INFO)).userBean.grade);
        // Checked as a raw substring of the server's JSON for this user.
        assertTrue(get("users/" + me.uuid).contains("\"grade\":1"));
    }
}
