/*
 * Robolectric tests of the Me tab, the profile and its editors and pickers, and the lists of my
 * journals, favourites and creations, run against a test server. Data is set up through call(),
 * which sends JSON with the current token on a separate client, while signIn, post and waitUntil
 * come from AppTest. Each test builds its screen, waits for the app's asynchronous requests to
 * show, then taps views and checks the started intents, toasts and the records the server holds
 * afterwards. List helpers lay out a RecyclerView so its rows can be read and tapped, and pull or
 * push a SmartRefreshLayout to refresh or load the next page.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.seaweed.clock.ClockHomeActivity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.me.HomeMeFragment;
import com.dravalix.seaweed.module.me.MeBasicInfoActivity;
import com.dravalix.seaweed.module.me.MeBasicInfoEditActivity;
import com.dravalix.seaweed.module.me.MeJournalActivity;
import com.dravalix.seaweed.module.me.collection.MeCollectionActivity;
import com.dravalix.seaweed.module.me.drafts.MeDraftsActivity;
import com.dravalix.seaweed.module.me.mecreation.MyCreationActivity;
import com.dravalix.seaweed.module.message.MessageListActivity;
import com.dravalix.seaweed.module.myfans.MyFansActivity;
import com.dravalix.seaweed.module.myfollow.MyFollowActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** G1 the Me tab, G2 the profile screens, G3 my journals, favourites and creations. */
@Config(qualifiers = "w360dp-h640dp")
public class MeTest extends AppTest {

    /** A request to the server as the signed-in user; answers the envelope's data. */
    static JsonObject call(String method, String path, String json) {
        // A null json sends no body, as GET needs; any other value is sent as an application/json
        // body.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "JWT " + GlobalData.TOKEN)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject env = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // When "data" is an object, a created or fetched record, it is answered; otherwise the
            // whole envelope is answered, so callers can still read its members.
            return env.get("data").isJsonObject() ? env.getAsJsonObject("data") : env;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject me() {
        return call("GET", "users/" + GlobalData.UUID, null);
    }

    static int newJournal(String text) {
        // The text goes into the JSON as is, so it must hold no quote or backslash; log_auth 0
        // publishes the journal as public.
        return call("POST", "log/", "{\"log_text\":\"" + text + "\",\"log_auth\":0}").get("id").getAsInt();
    }

    static int newQuestion(String title) {
        return call("POST", "question/", "{\"question_title\":\"" + title + "\",\"describe\":\"d\",\"classify_id\":1}")
                .get("id").getAsInt();
    }

    /**
     * Lets a test act again as a user it signed in earlier, after other signIn calls.
     */
    static void as(UserInfoBean user) {
        GlobalData.setUserInfoBean(user);
    }

    /**
     * Kept so a test can pause and resume the same home screen to make it reload.
     */
    private ActivityController<HomeActivity> homeScreen;

    /** The Me tab's view, opened by a tap on the fifth tab of the home screen. */
    private View openMeTab() {
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        // Drops the activities started while the home screen set itself up, so a later tap()
        // answers only what the tap started.
        shadowOf(app()).clearNextStartedActivities();
        // The tab bar follows the fragments' container (which holds other views named tab_layout).
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.fl_container).getParent()).getChildAt(2);
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment at index 4 is taken to be the fifth tab's page; the assertion fails if it
        // is not the visible Me fragment.
        Fragment me = home.getSupportFragmentManager().getFragments().get(4);
        assertTrue(me instanceof HomeMeFragment && me.isVisible());
        return me.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsCountsAndBadgesAndOpensEveryScreen() {
        String mobile = newMobile();
        UserInfoBean me = signIn(mobile);
        int log = newJournal("我的第一篇");
        newQuestion("怎么考三副证书");
        UserInfoBean fan = null;
        // Three new users each follow me; only the last is kept, and it is also the one signed in
        // when the like below is posted.
        for (int i = 0; i < 3; i++) {
            fan = signIn(newMobile());
            post("follow/", "{\"follow_user\":\"" + me.uuid + "\"}");
        }
        post("log/liked/", "{\"log_id\":" + log + "}");
        as(me);
        // Back as me, following that one fan gives the following count of 1.
        post("follow/", "{\"follow_user\":\"" + fan.uuid + "\"}");
        JournalEntity draft = new JournalEntity();
        // The material list is set before the insert, which the draft is stored with.
        draft.setMaterial(new ArrayList<>());
        DBManager.getDaoSession().getJournalEntityDao().insert(draft);
        // Counted after the insert, since the drafts table may already hold rows; the badge must
        // show the full count.
        long drafts = DBManager.getDaoSession().getJournalEntityDao().count();

        View home = openMeTab();
        waitUntil(() -> text(home, R.id.tv_user_name).equals("用户" + mobile.substring(7)));
        // Released 2, 3 fans, following 1, 2 unread (the welcome and the like), the drafts.
        assertEquals("2 3 1 2 " + drafts, text(home, R.id.tv_release_count) + " " + text(home, R.id.tv_fans_count) + " "
                + text(home, R.id.tv_follow_count) + " " + text(home, R.id.tv_iv_message_count) + " "
                + text(home, R.id.tv_drafts_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_drafts_count).getVisibility());

        // Buttons and opens are parallel arrays of seven: button i must start activity opens[i],
        // and the avatar opens the same screen as the edit link.
        int[] buttons = {R.id.tv_edit_basic_info, R.id.iv_user_avatar, R.id.iv_message, R.id.ll_release, R.id.ll_fans,
                R.id.ll_follow, R.id.iv_qa};
        Class<?>[] opens = {MeBasicInfoActivity.class, MeBasicInfoActivity.class, MessageListActivity.class,
                MyCreationActivity.class, MyFansActivity.class, MyFollowActivity.class, MeDraftsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(opens[i].getName(), tap(home.findViewById(buttons[i])).getComponent().getClassName());
        }
        GridView grid = home.findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        Class<?>[] cells = {MyCreationActivity.class, MeJournalActivity.class, ClockHomeActivity.class,
                MeCollectionActivity.class};
        for (int i = 0; i < cells.length; i++) {
            // getView builds a real cell so performItemClick has a view to pass, and position and
            // id are both i.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(cells[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }

        // Back from reading the messages and clearing the drafts: both badges hide.
        for (JsonElement m : call("GET", "my_msg/", null).getAsJsonArray("results")) {
            // Each message is marked read by a PUT to its push_id, which brings the unread count
            // to zero.
            call("PUT", "my_msg/" + m.getAsJsonObject().get("push_id").getAsInt() + "/", "{}");
        }
        DBManager.getDaoSession().getJournalEntityDao().deleteAll();
        // Pause then resume makes the screen reload its counts; the message badge hides once its
        // request is answered, hence the wait, and the drafts count, read from the local table, is
        // checked after it.
        homeScreen.pause().resume();
        waitUntil(() -> home.findViewById(R.id.tv_iv_message_count).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_drafts_count).getVisibility());
    }

    // ---- G2

    /** As the Me tab opens it: an explicit intent without extras. */
    private MeBasicInfoActivity openProfile() {
        return Robolectric.buildActivity(MeBasicInfoActivity.class).setup().get();
    }

    /**
     * The text a CommonItemLayout row shows on the profile screen.
     */
    private static String row(Activity activity, int id) {
        return ((CommonItemLayout) activity.findViewById(id)).getText();
    }

    private static void save(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.fl_title)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of type t in root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> t) {
        // Depth first: a view that matches t is added and its children are not searched, so
        // matching views inside a match are skipped.
        List<T> out = new ArrayList<>();
        if (t.isInstance(root)) {
            out.add(t.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), t));
            }
        }
        return out;
    }

    /** Turns the wheels of the picker shown to values, as a finger would, and taps its button. */
    private static Dialog choose(String button, int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(dialog.getWindow().getDecorView(), NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(values[i]);
            // NumberPicker.setValue does not call the change listener, so the listener is called
            // here with the old and new value, as a turn of the wheel would.
            if (shadowOf(wheel).getOnValueChangeListener() != null) {
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
            }
        }
        // Every TextView whose text equals button is clicked, not only the first.
        for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(button)) {
                t.performClick();
            }
        }
        return dialog;
    }

    @Test
    public void profileShowsEveryFieldAndEditSavesOneField() {
        String mobile = newMobile();
        signIn(mobile);
        // Each entry holds the server field, the value to store and the profile row that must show
        // it.
        Object[][] fields = {{"first_name", "张三", R.id.ll_user_name}, {"autograph", "乘风破浪", R.id.ll_user_autograph},
                {"id_card_no", "370202199001011234", R.id.ll_id_card}, {"your_school", "青岛远洋船员学院", R.id.ll_school},
                {"your_company", "远洋航运", R.id.ll_company}, {"mail_address", "zs@example.com", R.id.ll_mail_address},
                {"birthday", "1990-01-01", R.id.ll_birthday}, {"your_city", "山东省青岛市市南区", R.id.ll_city}};
        for (Object[] f : fields) {
            // One PUT per field, so each is stored on its own.
            call("PUT", "users/" + GlobalData.UUID + "/", "{\"" + f[0] + "\":\"" + f[1] + "\"}");
        }
        call("PUT", "users/" + GlobalData.UUID + "/", "{\"gender\":1}");
        MeBasicInfoActivity profile = openProfile();
        // gender 1 must show as the second sex label; waiting for it tells that the profile's
        // request was answered before the other rows are read.
        waitUntil(() -> row(profile, R.id.ll_user_sex).equals("女"));
        for (Object[] f : fields) {
            assertEquals(f[1], row(profile, (int) f[2]));
        }
        assertEquals("用户" + mobile.substring(7), row(profile, R.id.ll_user_nickname));
        assertEquals(mobile, row(profile, R.id.ll_mobile));

        click(profile, R.id.ll_school);
        MeBasicInfoEditActivity edit = next();
        assertEquals("青岛远洋船员学院", text(edit.getWindow().getDecorView(), R.id.et_content));
        // Text of spaces only is refused with a toast and the editor stays open.
        type(edit, R.id.et_content, "   ");
        save(edit);
        assertEquals("请输入内容……", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_content, "大连海事大学");
        save(edit);
        // A save that succeeds finishes the editor, then its toast shows and the server holds the
        // new school.
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("大连海事大学", me().get("your_school").getAsString());
    }

    @Test
    public void sexBirthdayAndCityPickersSaveTheirValues() {
        signIn(newMobile());
        MeBasicInfoActivity profile = openProfile();
        // A non-empty mobile row shows the profile has loaded before any picker opens.
        waitUntil(() -> !row(profile, R.id.ll_mobile).isEmpty());

        click(profile, R.id.ll_birthday);
        // The wheels hold indexes, not values: 1988-02-29 becomes 88 on a year wheel from 1900, 1
        // for February and 28 for the 29th, and 1988 being a leap year lets the 29th be chosen.
        Dialog birthday = choose("确认", 1988 - 1900, 2 - 1, 29 - 1);
        waitUntil(() -> me().get("birthday").getAsString().equals("1988-02-29"));
        assertEquals("1988-02-29", row(profile, R.id.ll_birthday));

        click(profile, R.id.ll_city);
        // Waits for the city picker to replace the birthday dialog, so choose() turns the new
        // dialog's wheels.
        waitUntil(() -> ShadowDialog.getLatestDialog() != birthday);
        Dialog options = choose("完成", 1, 1, 3);
        waitUntil(() -> me().get("your_city").getAsString().equals("山东省烟台市蓬莱区"));
        assertEquals("山东省烟台市蓬莱区", row(profile, R.id.ll_city));

        // The same picker then offers the two sexes alone.
        click(profile, R.id.ll_user_sex);
        // The dialog of the city picker is read again, since the sex picker shows in it.
        NumberPicker first = views(options.getWindow().getDecorView(), NumberPicker.class).get(0);
        assertEquals("男 女", String.join(" ", first.getDisplayedValues()));
        // Index 1 on the first wheel is the second sex, stored as gender 1.
        choose("完成", 1);
        waitUntil(() -> me().get("gender").getAsInt() == 1);
        assertEquals("女", row(profile, R.id.ll_user_sex));
    }

    private static File photo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // A 64 by 48 image of one colour; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff197abd);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View sheet(MeBasicInfoActivity profile) {
        click(profile, R.id.fl_user_avatar);
        // Tapping the avatar frame shows the bottom sheet, found by its fragment tag.
        return profile.getSupportFragmentManager().findFragmentByTag("SelectFileBottomDialog").getView();
    }

    /** Picks the file in the album the avatar sheet opens. */
    private void pick(MeBasicInfoActivity profile, File picked) {
        // The permission is granted before the album is tapped, so the pick starts at once with no
        // prompt.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sheet(profile).findViewById(com.dravalix.common.R.id.tv_select_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The album's result hands back the file's URI, as a gallery would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromAlbumOrCameraIsCompressedAndUploadedAndACancelledShotGetsItsToast() throws IOException {
        signIn(newMobile());
        File picked = photo(app().getCacheDir(), "album.png");
        MeBasicInfoActivity profile = openProfile();
        pick(profile, picked);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = me().get("avatar").getAsString();
        // Luban's JPEG reached the server; the picked original stays.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "media/") && avatar.endsWith(".jpg"));
        assertTrue(picked.exists());

        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        View camera = sheet(profile).findViewById(com.dravalix.common.R.id.tv_select_camera);
        camera.performClick();
        Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A cancelled shot returns no data and gets the failure toast at once, with nothing
        // uploaded.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        camera.performClick();
        shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The app names the file the camera must write through EXTRA_OUTPUT; the test writes a
        // real PNG under that name in the app's pictures folder before returning RESULT_OK.
        Uri output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo where the app asked; once uploaded the app removes it.
        File taken = photo(app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil(() -> !me().get("avatar").getAsString().equals(avatar) && !taken.exists());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A shot that can't be read fails with its toast, and is removed as well
        sheet(profile).findViewById(com.dravalix.common.R.id.tv_select_camera).performClick();
        shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        File broken = new File(taken.getParentFile(), output.getLastPathSegment());
        // Three bytes that are not an image, so reading the shot fails.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()) && !broken.exists());
    }

    @Test
    public void changesRefusedByTheServerShowItsMessage() throws IOException {
        String mobile = newMobile();
        String uuid = signIn(mobile).uuid;
        File picked = photo(app().getCacheDir(), "album.png");
        MeBasicInfoActivity profile = openProfile();
        // Waits for the profile to load with this account's data before the token is made stale.
        waitUntil(() -> row(profile, R.id.ll_mobile).equals(mobile));
        // The same account logs in on another phone: this one's token stops working.
        post("user_login/", "{\"username\":\"" + mobile + "\",\"password\":\"secret1\"}");
        pick(profile, picked);
        waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        click(profile, R.id.ll_company);
        MeBasicInfoEditActivity edit = next();
        type(edit, R.id.et_content, "远洋航运");
        // Cleared so the same expiry toast, already shown for the avatar, cannot end the wait
        // below by itself.
        ShadowToast.reset();
        save(edit);
        waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the editor open.
        assertFalse(edit.isFinishing());
        // A new account gets a working token to read the first account's record, which must keep
        // its empty avatar and company.
        signIn(newMobile());
        JsonObject user = call("GET", "users/" + uuid, null);
        assertEquals("", user.get("avatar").getAsString());
        assertEquals("", user.get("your_company").getAsString());
    }

    // ---- G3

    static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        // Screens name their list recycler_view or recycler_journal; the first found is used.
        return rv != null ? rv : root.findViewById(R.id.recycler_journal);
    }

    static int count(View root) {
        return list(root).getAdapter().getItemCount();
    }

    /** Pulls the list down, as a finger would. */
    static void refresh(View root) {
        // The assertion checks that the layout took the pull and began refreshing.
        assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoRefresh());
    }

    static void loadMore(View root) {
        assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
    }

    /** The row at pos, laid out on the screen. */
    static View row(View root, int pos) {
        RecyclerView rv = list(root);
        // 1080 by 20000 px lays out enough rows for these tests to reach position 11; a row
        // outside that area has no view holder and this throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String title(View root, int pos) {
        return ((TextView) row(root, pos).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The activity a tap started. */
    static Intent tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers null when the tap started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The pages of a tab screen, in tab order. */
    static List<View> pages(FragmentActivity activity) {
        List<View> out = new ArrayList<>();
        // The fragment manager's order is taken to be tab order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            out.add(f.getView());
        }
        return out;
    }

    static void tab(Activity activity, int i) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(i).performClick();
    }

    static String tabTitles(Activity activity) {
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tab_layout);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(tabs.getTitleView(i).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void myJournalsPageRefreshAndTheHeaderOpensPublishing() {
        signIn(newMobile());
        for (int i = 1; i <= 11; i++) {
            newJournal("日志" + i);
        }
        View root = Robolectric.buildActivity(MeJournalActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> count(root) == 11);
        // Position 0 is the header, so the first page shows 10 journals in positions 1 to 10,
        // newest first, and 11 items in all.
        assertEquals("日志11", title(root, 1));
        loadMore(root);
        // A further page adds only the oldest journal, as the 12th item.
        waitUntil(() -> count(root) == 12);
        assertEquals("日志1", title(root, 11));
        newJournal("日志12");
        refresh(root);
        // A refresh returns to a single page, so the count drops back to 11 with the new journal
        // on top.
        waitUntil(() -> count(root) == 11 && title(root, 1).equals("日志12"));

        Intent detail = tap(row(root, 1));
        assertEquals(JournalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail's log_id must be that of the first of my journals the server lists.
        assertEquals(call("GET", "log/?keyword=my", null).getAsJsonArray("results").get(0).getAsJsonObject()
                .get("id").getAsInt(), detail.getIntExtra("log_id", 0));
        // The header row, position 0, opens publishing.
        assertEquals(JournalReleaseActivity.class.getName(), tap(row(root, 0)).getComponent().getClassName());
    }

    @Test
    public void favouritesListQuestionsAndJournalsWithPaging() {
        UserInfoBean me = signIn(newMobile());
        // The other user creates 11 journals and 11 questions, each with one answer, and one more
        // journal that is never collected.
        UserInfoBean other = signIn(newMobile());
        List<Integer> logs = new ArrayList<>(), answers = new ArrayList<>(), questions = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            logs.add(newJournal("航行" + i));
            questions.add(newQuestion("问题" + i));
            answers.add(call("POST", "answer/", "{\"question_id\":" + questions.get(i - 1) + ",\"content\":\"答\"}")
                    .get("id").getAsInt());
        }
        newJournal("没收藏的");
        as(me);
        for (int i = 0; i < 11; i++) {
            // Back as me, each journal and each answer is collected, giving 11 items on each tab.
            post("collection/", "{\"log_id\":" + logs.get(i) + "}");
            post("collection/", "{\"answer_id\":" + answers.get(i) + "}");
        }
        MeCollectionActivity screen = Robolectric.buildActivity(MeCollectionActivity.class).setup().get();
        assertEquals("问答 日志", tabTitles(screen));
        View qa = pages(screen).get(0), journals = pages(screen).get(1);
        // Pages hold 10, so each tab first shows its 10 newest items.
        waitUntil(() -> count(qa) == 10 && count(journals) == 10);
        assertEquals("问题11", title(qa, 0));
        assertEquals("航行11", title(journals, 0));
        loadMore(qa);
        // The journals tab is selected before its list is pushed for more.
        tab(screen, 1);
        loadMore(journals);
        waitUntil(() -> count(qa) == 11 && count(journals) == 11);
        assertEquals("航行1", title(journals, 10));

        // Row 10 after loading more is the oldest favourite; tapping it opens its question by the
        // question's id, not the answer's.
        Intent open = tap(row(qa, 10));
        assertEquals(QuestionsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals((int) questions.get(0), open.getIntExtra("questionsId", 0));
        // A second collection post for the newest journal removes it, and after the refresh the
        // first page starts with the one before it.
        post("collection/", "{\"log_id\":" + logs.get(10) + "}");
        refresh(journals);
        waitUntil(() -> count(journals) == 10 && title(journals, 0).equals("航行10"));
    }

    @Test
    public void creationsListMyAnswersAndQuestionsWithPaging() {
        signIn(newMobile());
        for (int i = 1; i <= 11; i++) {
            int q = newQuestion("我问" + i);
            // Each question gets one answer of mine, so both the answers and questions tabs hold
            // 11 items.
            call("POST", "answer/", "{\"question_id\":" + q + ",\"content\":\"我答\"}");
        }
        MyCreationActivity screen = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals("回答 提问 评论", tabTitles(screen));
        List<View> pages = pages(screen);
        // The three tabs, comments included, each show a first page of 10.
        waitUntil(() -> count(pages.get(0)) == 10 && count(pages.get(1)) == 10 && count(pages.get(2)) == 10);
        for (int i = 0; i < 3; i++) {
            // Each tab is selected before its list is pushed for the next page.
            tab(screen, i);
            loadMore(pages.get(i));
        }
        waitUntil(() -> count(pages.get(0)) == 11 && count(pages.get(1)) == 11 && count(pages.get(2)) == 11);
        assertEquals("我问1", title(pages.get(1), 10));
        newQuestion("我问12");
        // A refresh of the questions tab returns to one page of 10 with the new question first.
        refresh(pages.get(1));
        waitUntil(() -> count(pages.get(1)) == 10 && title(pages.get(1), 0).equals("我问12"));
    }
}
