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

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.seaweed.clock.ClockHomeActivity;
import com.dravalix.seaweed.module.home.HomeActivity;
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
import com.dravalix.common.utils.gson.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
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

/** G1 the Me tab, G2 the profile screens. */
public class MeTest extends AppTest {

    /** A request to the server as the signed-in user; answers the envelope's data. */
    static JsonObject call(String method, String path, String json) {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "JWT " + GlobalData.TOKEN)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject env = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return env.get("data").isJsonObject() ? env.getAsJsonObject("data") : env;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject me() {
        return call("GET", "users/" + GlobalData.UUID, null);
    }

    static int newJournal(String text) {
        return call("POST", "log/", "{\"log_text\":\"" + text + "\",\"log_auth\":0}").get("id").getAsInt();
    }

    static int newQuestion(String title) {
        return call("POST", "question/", "{\"question_title\":\"" + title + "\",\"describe\":\"d\",\"classify_id\":1}")
                .get("id").getAsInt();
    }

    static void as(UserInfoBean user) {
        GlobalData.setUserInfoBean(user);
    }

    private ActivityController<HomeActivity> homeScreen;

    /** The Me tab's view, opened by a tap on the fifth tab of the home screen. */
    private View openMeTab() {
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        shadowOf(app()).clearNextStartedActivities();
        // The tab bar follows the fragments' container (which holds other views named tab_layout).
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.fl_container).getParent()).getChildAt(2);
        ViewGroup tabs = (ViewGroup) bar.getChildAt(0);
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMeFragment) {
                assertTrue(f.isVisible());
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Class<?> tapped(Runnable tap) {
        tap.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void meTabShowsCountsAndBadgesAndOpensEveryScreen() {
        String mobile = newMobile();
        UserInfoBean me = signIn(mobile);
        List<UserInfoBean> others = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            others.add(signIn(newMobile()));
            post("follow/", "{\"follow_user\":\"" + me.uuid + "\"}");
        }
        as(me);
        post("follow/", "{\"follow_user\":\"" + others.get(0).uuid + "\"}");
        int log = newJournal("我的第一篇");
        newQuestion("怎么考三副证书");
        as(others.get(1));
        post("log/liked/", "{\"log_id\":" + log + "}");
        as(me);
        JournalEntity draft = new JournalEntity();
        draft.setLogText("草稿");
        draft.setCreateTime(System.currentTimeMillis());
        draft.setMaterial(new ArrayList<>());
        DBManager.getDaoSession().getJournalEntityDao().insert(draft);
        long drafts = DBManager.getDaoSession().getJournalEntityDao().count();

        View home = openMeTab();
        waitUntil(() -> text(home, R.id.tv_user_name).equals("用户" + mobile.substring(7)));
        assertEquals("2", text(home, R.id.tv_release_count));
        assertEquals("3", text(home, R.id.tv_fans_count));
        assertEquals("1", text(home, R.id.tv_follow_count));
        assertEquals("2", text(home, R.id.tv_iv_message_count));
        assertEquals(String.valueOf(drafts), text(home, R.id.tv_drafts_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_drafts_count).getVisibility());

        assertEquals(MeBasicInfoActivity.class, tapped(() -> home.findViewById(R.id.tv_edit_basic_info).performClick()));
        assertEquals(MeBasicInfoActivity.class, tapped(() -> home.findViewById(R.id.iv_user_avatar).performClick()));
        assertEquals(MessageListActivity.class, tapped(() -> home.findViewById(R.id.iv_message).performClick()));
        assertEquals(MyCreationActivity.class, tapped(() -> home.findViewById(R.id.ll_release).performClick()));
        assertEquals(MyFansActivity.class, tapped(() -> home.findViewById(R.id.ll_fans).performClick()));
        assertEquals(MyFollowActivity.class, tapped(() -> home.findViewById(R.id.ll_follow).performClick()));
        assertEquals(MeDraftsActivity.class, tapped(() -> home.findViewById(R.id.iv_qa).performClick()));
        GridView grid = home.findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        Class<?>[] cells = {MyCreationActivity.class, MeJournalActivity.class, ClockHomeActivity.class,
                MeCollectionActivity.class};
        for (int i = 0; i < cells.length; i++) {
            int pos = i;
            assertEquals(cells[i], tapped(() -> grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos)));
        }

        // Back from reading the messages and clearing the drafts: both badges hide.
        for (JsonElement m : call("GET", "my_msg/", null).getAsJsonArray("results")) {
            call("PUT", "my_msg/" + m.getAsJsonObject().get("push_id").getAsInt() + "/", "{}");
        }
        DBManager.getDaoSession().getJournalEntityDao().deleteAll();
        homeScreen.pause().resume();
        waitUntil(() -> home.findViewById(R.id.tv_iv_message_count).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_drafts_count).getVisibility());
    }

    // ---- G2

    /** Logs in as the user of mobile, as the app's log-in saves it. */
    static void login(String mobile) {
        GlobalData.setUserInfoBean(GsonUtils.fromJson1(post("user_login/", "{\"username\":\"" + mobile
                + "\",\"password\":\"secret1\"}"), UserInfoBean.class).data);
    }

    private MeBasicInfoActivity openProfile() {
        // The Me tab opens it with an explicit intent and no extras.
        return Robolectric.buildActivity(MeBasicInfoActivity.class).setup().get();
    }

    private static String row(Activity activity, int id) {
        return ((CommonItemLayout) activity.findViewById(id)).getText();
    }

    private static void save(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.fl_title)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown picker's wheels, and a tap on its button named submit. */
    private static List<NumberPicker> wheels(Dialog dialog, List<TextView> texts) {
        List<NumberPicker> out = new ArrayList<>();
        List<View> todo = new ArrayList<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (v instanceof NumberPicker) {
                out.add((NumberPicker) v);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            } else if (v instanceof TextView) {
                texts.add((TextView) v);
            }
        }
        return out;
    }

    private static void submit(Dialog dialog, String label) {
        List<TextView> texts = new ArrayList<>();
        wheels(dialog, texts);
        for (TextView t : texts) {
            if (t.getText().toString().equals(label)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Turns a wheel as a finger would. */
    private static void spin(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        if (shadowOf(wheel).getOnValueChangeListener() != null) {
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
        }
    }

    @Test
    public void profileShowsEveryFieldAndEditSavesOneField() {
        String mobile = newMobile();
        signIn(mobile);
        String uuid = GlobalData.UUID;
        String[][] fields = {{"first_name", "张三"}, {"autograph", "乘风破浪"}, {"id_card_no", "370202199001011234"},
                {"your_school", "青岛远洋船员学院"}, {"your_company", "远洋航运"}, {"mail_address", "zs@example.com"},
                {"birthday", "1990-01-01"}, {"your_city", "山东省青岛市市南区"}, {"gender", "1"}};
        for (String[] f : fields) {
            call("PUT", "users/" + uuid + "/", "{\"" + f[0] + "\":\"" + f[1] + "\"}");
        }
        MeBasicInfoActivity profile = openProfile();
        waitUntil(() -> row(profile, R.id.ll_user_name).equals("张三"));
        assertEquals("用户" + mobile.substring(7), row(profile, R.id.ll_user_nickname));
        assertEquals("女", row(profile, R.id.ll_user_sex));
        assertEquals("乘风破浪", row(profile, R.id.ll_user_autograph));
        assertEquals(mobile, row(profile, R.id.ll_mobile));
        assertEquals("1990-01-01", row(profile, R.id.ll_birthday));
        assertEquals("370202199001011234", row(profile, R.id.ll_id_card));
        assertEquals("山东省青岛市市南区", row(profile, R.id.ll_city));
        assertEquals("青岛远洋船员学院", row(profile, R.id.ll_school));
        assertEquals("远洋航运", row(profile, R.id.ll_company));
        assertEquals("zs@example.com", row(profile, R.id.ll_mail_address));

        click(profile, R.id.ll_school);
        MeBasicInfoEditActivity edit = next();
        assertEquals("青岛远洋船员学院", text(edit.getWindow().getDecorView(), R.id.et_content));
        type(edit, R.id.et_content, "   ");
        save(edit);
        assertEquals("请输入内容……", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_content, "大连海事大学");
        save(edit);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("大连海事大学", me().get("your_school").getAsString());
    }

    @Test
    public void sexBirthdayAndCityPickersSaveTheirValues() {
        signIn(newMobile());
        MeBasicInfoActivity profile = openProfile();
        waitUntil(() -> !row(profile, R.id.ll_mobile).isEmpty());

        click(profile, R.id.ll_birthday);
        Dialog birthday = ShadowDialog.getLatestDialog();
        List<NumberPicker> ymd = wheels(birthday, new ArrayList<>());
        spin(ymd.get(0), 1988 - 1900);
        spin(ymd.get(1), 2 - 1);
        spin(ymd.get(2), 29 - 1);
        submit(birthday, "确认");
        waitUntil(() -> me().get("birthday").getAsString().equals("1988-02-29"));
        assertEquals("1988-02-29", row(profile, R.id.ll_birthday));

        click(profile, R.id.ll_city);
        waitUntil(() -> ShadowDialog.getLatestDialog() != birthday && ShadowDialog.getLatestDialog().isShowing());
        Dialog options = ShadowDialog.getLatestDialog();
        List<NumberPicker> city = wheels(options, new ArrayList<>());
        spin(city.get(0), 1);
        spin(city.get(1), 1);
        spin(city.get(2), 3);
        assertEquals("蓬莱区", city.get(2).getDisplayedValues()[3]);
        submit(options, "完成");
        waitUntil(() -> me().get("your_city").getAsString().equals("山东省烟台市蓬莱区"));
        assertEquals("山东省烟台市蓬莱区", row(profile, R.id.ll_city));

        // The same picker then offers the two sexes alone.
        click(profile, R.id.ll_user_sex);
        assertEquals(options, ShadowDialog.getLatestDialog());
        List<NumberPicker> sex = wheels(options, new ArrayList<>());
        assertEquals(1, sex.get(0).getMaxValue());
        assertEquals(View.GONE, sex.get(1).getVisibility());
        spin(sex.get(0), 1);
        submit(options, "完成");
        waitUntil(() -> me().get("gender").getAsInt() == 1);
        assertEquals("女", row(profile, R.id.ll_user_sex));
    }

    private static File photo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff197abd);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View sheet(MeBasicInfoActivity profile) {
        click(profile, R.id.fl_user_avatar);
        return profile.getSupportFragmentManager().findFragmentByTag("SelectFileBottomDialog").getView();
    }

    @Test
    public void avatarFromTheAlbumIsCompressedAndUploaded() throws IOException {
        signIn(newMobile());
        File picked = photo(app().getCacheDir(), "album.png");
        MeBasicInfoActivity profile = openProfile();
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sheet(profile).findViewById(com.dravalix.common.R.id.tv_select_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = me().get("avatar").getAsString();
        // Luban's JPEG reached the server; the picked original stays.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "media/") && avatar.endsWith(".jpg"));
        assertTrue(picked.exists());
    }

    @Test
    public void cameraPhotoIsUploadedThenDeletedAndACancelledShotGetsItsToast() throws IOException {
        signIn(newMobile());
        MeBasicInfoActivity profile = openProfile();
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        View sheet = sheet(profile);
        sheet.findViewById(com.dravalix.common.R.id.tv_select_camera).performClick();
        Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", me().get("avatar").getAsString());

        sheet.findViewById(com.dravalix.common.R.id.tv_select_camera).performClick();
        shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo where the app asked.
        File taken = photo(app().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(me().get("avatar").getAsString().isEmpty());
        assertFalse(taken.exists());
    }

    @Test
    public void changesRefusedByTheServerShowItsMessage() throws IOException {
        String mobile = newMobile();
        signIn(mobile);
        File picked = photo(app().getCacheDir(), "album.png");
        MeBasicInfoActivity profile = openProfile();
        waitUntil(() -> row(profile, R.id.ll_mobile).equals(mobile));
        // The same account logs in on another phone: this one's token stops working.
        post("user_login/", "{\"username\":\"" + mobile + "\",\"password\":\"secret1\"}");

        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sheet(profile).findViewById(com.dravalix.common.R.id.tv_select_album).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        click(profile, R.id.ll_company);
        MeBasicInfoEditActivity edit = next();
        type(edit, R.id.et_content, "远洋航运");
        ShadowToast.reset();
        save(edit);
        waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        login(mobile);
        assertEquals("", me().get("avatar").getAsString());
        assertEquals("", me().get("your_company").getAsString());
    }
}
