/*
 * Drives the clock screens end to end: each test registers users and posts check-ins straight to
 * the server over HTTP, then builds the screens with Robolectric and compares what they render
 * with the server's own JSON. The private helpers act as whichever user GlobalData currently
 * holds, so the order of signIn, signInAgain and checkIn calls decides who owns each check-in and
 * which user the screens open as. Screens load asynchronously, so assertions on lists and labels
 * go through waitUntil, which runs the main looper until the expected count or text appears.
 * Started activities queue up in the shadow application, and the helpers drain or consume that
 * queue so next() opens the intended screen.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.clock.ClockListBean;
import com.dravalix.common.bean.clock.ClockShipBean;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.seaweed.clock.ClockHomeActivity;
import com.dravalix.seaweed.clock.ClockPortDetailActivity;
import com.dravalix.seaweed.clock.ClockRankingListActivity;
import com.dravalix.seaweed.clock.InputShipNameDialogFragment;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** H5-H7: clock home, checking in through a ship, the port detail and the full ranking. */
@Config(qualifiers = "w360dp-h640dp", shadows = AppTest.OnePlaceGeocoder.class)
public class ClockTest extends AppTest {

    @Before
    public void setUp() {
        // Stores false under the first-entry key before each test, so the screens built later read
        // the same value of that flag in every test.
        Hawk.put(Constant.KEY_FIRST_INTO, false);
    }

    /** A check-in at port by the signed-in user, as the clock publishing posts it. */
    private static JsonObject checkIn(String port, int... material) {
        // Joins the material ids with commas: ids 7 and 9 give "7,9", and no ids give an empty
        // string, so the body carries "material":[].
        StringBuilder ids = new StringBuilder();
        for (int id : material) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        // Every check-in carries the same ship name and mmsi 413000001; only the port and the
        // material vary, and post adds the token of the user GlobalData holds at this moment.
        String body = post("ship_log/", "{\"log_text\":\"到港打卡\",\"log_release_position\":\"\",\"log_auth\":0,"
                + "\"port\":\"" + port + "\",\"mmsi\":413000001,\"ship_name\":\"远洋之星\",\"visible_user\":[],"
                + "\"material\":[" + ids + "]}");
        // Callers ignore the parsed answer; they read check-ins back through myClocks or the
        // screens.
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Makes a user signed in before the current one the app's user again (tokens stay valid). */
    private static void signInAgain(UserInfoBean user) {
        // Only swaps the stored user, so later post, get and upload calls send that user's earlier
        // token.
        GlobalData.setUserInfoBean(user);
    }

    /** A picture uploaded by the signed-in user; answers its material id. */
    private static int upload() {
        // A three-byte body is enough for the server to record a material; videos_content is sent
        // empty alongside the image part.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image_url", "port.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .addFormDataPart("videos_content", "").build();
        // Built by hand rather than through post because the body is multipart, and the
        // Authorization header is added without checking that a token exists.
        Request request = new Request.Builder().url(server.baseUrl() + "material/")
                .header("Authorization", "JWT " + GlobalData.TOKEN).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The material id is read from data.id of the answer and is what checkIn later lists.
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("id").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets what was started so far (the location permission prompts). */
    private void drainStarted() {
        // The empty body is intended: each call pops one queued intent, so the loop ends with the
        // queue empty and a later next() sees only activities started afterwards.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    /** The Me tab's 打卡 entry, as a user opens the clock home. */
    private ClockHomeActivity openClockHome() {
        // Child 4 of the tab strip, the fifth tab, is the Me tab this helper opens.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(4).performClick();
        // The click only posts work, so the looper is idled before the grid is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        drainStarted();
        GridView grid = home.findViewById(R.id.grid_view);
        // Position 2 is the third grid entry; the view comes from the adapter because the click
        // needs one.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // next() builds ClockHomeActivity from the intent the grid click queued.
        ClockHomeActivity clock = next();
        drainStarted();
        return clock;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView rv, int position) {
        // The list is measured and laid out at a fixed 1080 by 8000 so view holders are bound. A
        // position that never got laid out would make findViewHolderForAdapterPosition answer null
        // and the itemView access throw; 8000 leaves room for the eleven rows read here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static InputShipNameDialogFragment shipDialog(ClockHomeActivity clock) {
        // Idling first lets the dialog's fragment transaction commit; the lookup answers null when
        // no dialog is showing, which the unknown-mmsi test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return (InputShipNameDialogFragment) clock.getSupportFragmentManager().findFragmentByTag("InputShipNameDialogFragment");
    }

    private static void submit(InputShipNameDialogFragment dialog, String text) {
        ((EditText) dialog.getView().findViewById(R.id.et_content)).setText(text);
        // The submit is clicked after the text is set, since the dialog reads the field when
        // tv_submit is tapped.
        dialog.getView().findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray myClocks() {
        // Reads data.results of the signed-in user's clocks; the tests treat element 0 as the
        // newest check-in.
        return JsonParser.parseString(get("clock/")).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("results");
    }

    private static boolean hasText(View v, String text) {
        // Depth-first search for a TextView whose whole text equals the given string; a partial
        // match does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void clockHomeFromMeTabShowsRankPortsPagedCheckInsAndPlace() {
        UserInfoBean me = signIn(newMobile());
        String[] ports = {"上海港", "青岛港", "大连港"};
        // With i % 3 the eleven check-ins go 上海港, 青岛港, 大连港 in turn, so i = 10 lands on 青岛港 (the
        // newest) and i = 0 on 上海港 (the oldest), over three distinct ports.
        for (int i = 0; i < 11; i++) {
            checkIn(ports[i % 3]);
        }
        ClockHomeActivity clock = openClockHome();
        RecyclerView rv = clock.findViewById(R.id.recycler_view);
        // The first page holds 10 rows; the eleventh only arrives with the load-more below.
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        waitUntil(() -> "3个".equals(text(clock, R.id.tv_port_count)));
        // The expected rank comes from the server, not a fixed number, because earlier tests add
        // users to the same ranking.
        int rank = JsonParser.parseString(get("clock/rank/")).getAsJsonObject().getAsJsonObject("data").get("rank").getAsInt();
        assertEquals(rank + "名", text(clock, R.id.tv_clock_rank));
        assertEquals(me.userBean.nickname, text(clock, R.id.tv_user_name));

        ((SmartRefreshLayout) clock.findViewById(R.id.refresh_layout)).autoLoadMore();
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        // Newest first: row 0 is the check-in with i = 10 and row 10 the one with i = 0.
        assertEquals("青岛港", text(row(rv, 0), R.id.tv_port_name));
        assertEquals("上海港", text(row(rv, 10), R.id.tv_port_name));
        assertEquals(myClocks().get(0).getAsJsonObject().get("create_time").getAsString(), text(row(rv, 0), R.id.tv_clock_date));

        // The screen asked for the location; the user allows it and the device has a fix.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(clock).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("正在定位…", text(clock, R.id.tv_location));
        // The location is planted before the grant so the screen finds a last known network
        // location once it may read one.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.35);
        fix.setLongitude(121.59);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not answer permission requests, so the callback is invoked by hand;
        // request code 100 is the one the test expects the screen to have used.
        clock.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // OnePlaceGeocoder answers its one address for any coordinates, so the label settles on
        // that text.
        waitUntil(() -> OnePlaceGeocoder.ADDRESS.equals(text(clock, R.id.tv_location)));
        assertEquals(31.35, GlobalData.USER_LATITUDE, 1e-9);
    }

    @Test
    public void checkInByUnknownNameThenMmsiPublishesClockJournalAndListsIt() {
        signIn(newMobile());
        ClockHomeActivity clock = openClockHome();
        click(clock, R.id.tv_clock_in);
        InputShipNameDialogFragment byName = shipDialog(clock);
        // Whitespace-only input counts as empty: a toast is shown and the same dialog stays added.
        submit(byName, "  ");
        assertEquals("请输入您目前所在的船名", ShadowToast.getTextOfLatestToast());
        assertTrue(byName.isAdded());

        // An unknown name gets a toast and a second, distinct dialog whose hint asks for an mmsi.
        submit(byName, "不存在号");
        waitUntil(() -> "未找到该船舶".equals(ShadowToast.getTextOfLatestToast()));
        InputShipNameDialogFragment byMmsi = shipDialog(clock);
        assertNotSame(byName, byMmsi);
        assertEquals("请输入您的mmsi", ((EditText) byMmsi.getView().findViewById(R.id.et_content)).getHint().toString());

        submit(byMmsi, "413000002");
        // Peeked rather than taken, so next() below can still open the release screen from the
        // same intent.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ClockShipBean ship = (ClockShipBean) shadowOf(app()).peekNextStartedActivity().getSerializableExtra("ClockShipBean");
        assertEquals("海丰号", ship.ship_name);
        // The bean's field is spelled prot, and the server maps mmsi 413000002 to this ship and
        // port.
        assertEquals("宁波舟山港", ship.prot);
        JournalReleaseActivity release = next();
        type(release, R.id.et_content, "宁波靠港，一切顺利");
        click(release, R.id.tv_send);
        // Sending finishes the release screen once the post succeeds, which is the signal that the
        // check-in exists on the server.
        waitUntil(release::isFinishing);

        JsonObject mine = myClocks().get(0).getAsJsonObject();
        assertEquals("宁波舟山港", mine.get("port").getAsString());
        assertEquals(413000002, mine.get("mmsi").getAsInt());
        assertEquals("海丰号", mine.get("ship_name").getAsString());
        assertTrue(get("log/?keyword=my").contains("宁波靠港，一切顺利"));

        RecyclerView rv = clock.findViewById(R.id.recycler_view);
        ((SmartRefreshLayout) clock.findViewById(R.id.refresh_layout)).autoRefresh();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("宁波舟山港", text(row(rv, 0), R.id.tv_port_name));
    }

    @Test
    public void partOfAShipNameFindsItAndAnUnknownMmsiOnlyToasts() {
        signIn(newMobile());
        ClockHomeActivity clock = openClockHome();
        click(clock, R.id.tv_clock_in);
        // A part of a ship name is enough to find the ship and go straight to the release screen.
        submit(shipDialog(clock), "远洋");
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Taken without building it, so the queue is empty for the final assertNull.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(JournalReleaseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("上海港", ((ClockShipBean) opened.getSerializableExtra("ClockShipBean")).prot);

        click(clock, R.id.tv_clock_in);
        submit(shipDialog(clock), "没有这条船");
        waitUntil(() -> "未找到该船舶".equals(ShadowToast.getTextOfLatestToast()));
        InputShipNameDialogFragment byMmsi = shipDialog(clock);
        // The toast is reset so that the wait below sees a new toast from the mmsi lookup rather
        // than the earlier one.
        ShadowToast.reset();
        submit(byMmsi, "999");
        waitUntil(() -> "未找到该船舶".equals(ShadowToast.getTextOfLatestToast()));
        // After an unknown mmsi neither a dialog nor a screen remains, only the toast.
        assertNull(shipDialog(clock));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void portDetailShowsMyCheckInMediaTopThreeGiftAndFullRanking() {
        // A port name unique to this test, so rankings left by other tests cannot mix in.
        String port = "港" + newMobile();
        List<UserInfoBean> first = new ArrayList<>();
        // Four users check in in this order, then the signed-in user checks in with two uploaded
        // pictures, then the first user checks in a second time.
        for (int i = 0; i < 4; i++) {
            first.add(signIn(newMobile()));
            checkIn(port);
        }
        UserInfoBean me = signIn(newMobile());
        checkIn(port, upload(), upload());
        signInAgain(first.get(0));
        checkIn(port);
        // The app is switched back to the user with the media so the screens open as that user.
        signInAgain(me);

        ClockHomeActivity clock = openClockHome();
        RecyclerView mine = clock.findViewById(R.id.recycler_view);
        waitUntil(() -> mine.getAdapter().getItemCount() == 1);
        row(mine, 0).performClick();
        ClockPortDetailActivity detail = next();
        assertTrue(hasText(detail.findViewById(R.id.fl_title), port + "打卡港"));
        assertEquals(port + "打卡排名", text(detail, R.id.tv_port_name));

        RecyclerView top = detail.findViewById(R.id.recycler_view);
        // Only the top three appear on the detail page, in the order the first three users checked
        // in.
        waitUntil(() -> top.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(first.get(i).userBean.nickname, text(row(top, i), R.id.tv_user_name));
        }
        String myTime = myClocks().get(0).getAsJsonObject().get("create_time").getAsString();
        waitUntil(() -> myTime.equals(text(detail, R.id.tv_clock_time)));
        ViewGroup media = detail.findViewById(R.id.recycler_view_image_list);
        // The media list is the first child of that container, and its two items are the two
        // uploads.
        assertEquals(2, ((RecyclerView) media.getChildAt(0)).getAdapter().getItemCount());

        waitUntil(() -> detail.findViewById(R.id.ll_gift).getVisibility() == View.VISIBLE);
        String giftTitle = text(detail, R.id.tv_gift_title);
        assertTrue(giftTitle.startsWith("港口打卡有礼"));
        click(detail, R.id.ll_gift);
        Intent gift = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), gift.getComponent().getClassName());
        WebViewBean page = (WebViewBean) gift.getSerializableExtra("WebViewBean");
        // The gift opens a web page at the server's h5/gift/ path, titled with the gift title.
        assertEquals(server.baseUrl() + "h5/gift/", page.url);
        assertEquals(giftTitle, page.title);
        assertTrue(get(page.url).contains(giftTitle));

        click(detail, R.id.tv_see_all_ranking);
        ClockRankingListActivity all = next();
        assertEquals(port + "打卡排名", text(all, R.id.tv_clock_location));
        RecyclerView list = all.findViewById(R.id.recycler_view);
        // Five rows for five users: the first user's second check-in adds no row, and the
        // signed-in user ranks fifth behind the earlier four.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 4; i++) {
            assertEquals(first.get(i).userBean.nickname, text(row(list, i), R.id.tv_user_name));
        }
        assertEquals(me.userBean.nickname, text(row(list, 4), R.id.tv_user_name));
        assertEquals("5", text(row(list, 4), R.id.tv_ranking));
    }

    @Test
    public void portPageOfAPortINeverVisitedColoursOnlyTheFirstAndFullListTheTopThree() {
        String port = "港" + newMobile();
        for (int i = 0; i < 4; i++) {
            signIn(newMobile());
            checkIn(port);
        }
        // A fifth user signs in without checking in here, so the page shows no own check-in for
        // this port.
        signIn(newMobile());
        ClockListBean bean = new ClockListBean();
        bean.port = port;
        // The detail page is opened directly with a bean carrying only the port name.
        ClockPortDetailActivity detail = Robolectric.buildActivity(ClockPortDetailActivity.class,
                new Intent(app(), ClockPortDetailActivity.class).putExtra("ClockListBean", bean)).setup().get();
        RecyclerView top = detail.findViewById(R.id.recycler_view);
        waitUntil(() -> top.getAdapter().getItemCount() == 3);
        int blue = ContextCompat.getColor(app(), R.color.color_ff197abd), gold = ContextCompat.getColor(app(), R.color.color_ffd8b22b);
        // On the detail page the first rank is blue and the third gold.
        assertEquals(blue, ((TextView) row(top, 0).findViewById(R.id.tv_ranking)).getCurrentTextColor());
        assertEquals(gold, ((TextView) row(top, 2).findViewById(R.id.tv_ranking)).getCurrentTextColor());
        // With no own check-in the time stays empty and no media list is added.
        assertEquals("", text(detail, R.id.tv_clock_time));
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.recycler_view_image_list)).getChildCount());

        click(detail, R.id.tv_see_all_ranking);
        ClockRankingListActivity all = next();
        RecyclerView list = all.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // In the full list ranks one to four are coloured gold, blue, dark grey and light grey,
        // unlike the detail page.
        int[] colours = {gold, blue, ContextCompat.getColor(app(), R.color.color_ff333333),
                ContextCompat.getColor(app(), R.color.color_ff999999)};
        for (int i = 0; i < 4; i++) {
            assertEquals(colours[i], ((TextView) row(list, i).findViewById(R.id.tv_ranking)).getCurrentTextColor());
        }
    }
}
