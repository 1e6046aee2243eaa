/*
 * Tests the journal release screen end to end against the test server. It covers text and picture
 * posts, a video replacing pictures, a failed upload and the six-tile material grid. It also
 * covers the in-app camera picker, the question screen's select-file dialog, place search, a
 * location fix, a friend-only audience and the authority screen. Places is a Robolectric shadow of
 * Geocoder with 25 fixed addresses; tests enable it through @Config, including the draft test that
 * keeps a place. Its static fail flag makes exactly one reverse lookup throw.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.module.journal.JournalAuthoritySelectActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSearchFriendActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectAuthorityActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectFriendActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectLocationActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectMaterialActivity;
import com.dravalix.seaweed.module.journal.fragment.HomeJournalFragment;
import com.dravalix.seaweed.module.questions.QuestionsReleaseActivity;
import com.dravalix.seaweed.widget.releasepicturegrid.ReleaseMaterialLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JournalReleaseTest extends JournalScreens {

    @Test
    public void publishesTextAndTwoImagesAndTheFeedReloads() throws Exception {
        signIn(newMobile());
        // Tab 1 of home is the journal tab; tapping the second entry of its tab bar selects the 发现
        // page, whose list is then found through its journal_type argument.
        HomeJournalFragment journals = openHomeTab(1, HomeJournalFragment.class);
        View tab = journals.getView();
        tap(((ViewGroup) ((ViewGroup) tab.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1));
        waitUntil(() -> findFeed(journals) != null);
        RecyclerView feed = findFeed(journals);
        tap(tab.findViewById(R.id.tv_release));
        JournalReleaseActivity release = open();

        // Sending with no text is refused with a toast, and the screen stays open.
        click(release, R.id.tv_send);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        pickFromAlbum(release, file("a.png"));
        pickFromAlbum(release, file("b.png"));
        // Two pictures give three grid entries: the pictures plus the add tile.
        assertEquals(3, count(release, R.id.recycler_view));
        type(release, R.id.et_content, "靠港补给");
        click(release, R.id.tv_send);
        waitUntil(release::isFinishing);
        // After publishing, the 发现 feed reloads and shows the new journal first.
        waitUntil(() -> feed.getAdapter().getItemCount() > 0 && "靠港补给".equals(
                ((TextView) item(feed, 0).itemView.findViewById(R.id.tv_title)).getText().toString()));
        JournalListBean journal = myJournals().get(0);
        assertEquals("靠港补给", journal.log_text);
        // log_auth 0 is the audience when none is chosen; the friend test expects 1.
        assertEquals(0, journal.log_auth);
        assertEquals(2, journal.log_material.size());
        // Uploaded pictures are served from the test server's media/ path.
        assertTrue(journal.log_material.get(1).image_url.startsWith(server.baseUrl() + "media/"));
    }

    /** The journal tab's 发现 list, once its page is made. */
    private static RecyclerView findFeed(HomeJournalFragment journals) {
        // Child fragments are the pager's pages; a page is returned only once its view exists,
        // otherwise null.
        for (Fragment f : journals.getChildFragmentManager().getFragments()) {
            if ("journal_find".equals(f.getArguments().getString("journal_type")) && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_journal);
            }
        }
        return null;
    }

    @Test
    public void aVideoReplacesTheImagesAndIsUploadedAlone() throws Exception {
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        // Choosing a video after a picture removes the picture. The grid shows only the video,
        // with no add tile, and the post carries a single material whose videos_content ends in
        // .mp4.
        pickFromAlbum(release, file("c.png"));
        pickFromAlbum(release, file("trip.mp4"));
        assertEquals(1, count(release, R.id.recycler_view));
        type(release, R.id.et_content, "出港视频");
        click(release, R.id.tv_send);
        waitUntil(release::isFinishing);
        JournalListBean journal = myJournals().get(0);
        assertEquals(1, journal.log_material.size());
        assertTrue(journal.log_material.get(0).videos_content.endsWith(".mp4"));
    }

    @Test
    public void aFileThatIsNoImageFailsTheUploadAndKeepsTheScreen() throws Exception {
        signIn(newMobile());
        // A text file picked as a picture: the server rejects the upload, the dialog shows 服务器异常
        // and closes, and the release screen stays open with nothing posted.
        File notes = file("notes.txt");
        JournalReleaseActivity release = openRelease();
        pickFromAlbum(release, notes);
        type(release, R.id.et_content, "无图");
        click(release, R.id.tv_send);
        // The upload dialog is found by its fragment tag, and its view must exist right after send
        // for tv_progress to be read.
        DialogFragment dialog = (DialogFragment) release.getSupportFragmentManager().findFragmentByTag("UploadFileDialog");
        TextView progress = dialog.getView().findViewById(R.id.tv_progress);
        waitUntil(() -> "服务器异常".equals(progress.getText().toString()));
        waitUntil(() -> !dialog.isAdded());
        assertFalse(release.isFinishing());
        assertTrue(myJournals().isEmpty());
    }

    @Test
    public void gridKeepsSixImagesAndDeletingOneBringsBackTheAddTile() throws Exception {
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        // Five pictures plus the add tile make six entries. A sixth picture replaces the add tile,
        // so the count stays 6 and entry 5 gains a delete button.
        for (int i = 0; i < 5; i++) {
            pickFromAlbum(release, file("p" + i + ".png"));
        }
        assertEquals(6, count(release, R.id.recycler_view));
        pickFromAlbum(release, file("p5.png"));
        assertEquals(6, count(release, R.id.recycler_view));
        assertNotNull(item(release, R.id.recycler_view, 5).itemView.findViewById(R.id.ib_delete));
        // Deleting entry 2 leaves five pictures and brings the add tile back at 5, which has no
        // delete button.
        tap(item(release, R.id.recycler_view, 2).itemView.findViewById(R.id.ib_delete));
        assertEquals(6, count(release, R.id.recycler_view));
        assertNull(item(release, R.id.recycler_view, 5).itemView.findViewById(R.id.ib_delete));
    }

    @Test
    public void materialLayoutShowsTheListItWasLastGiven() {
        // A second setData must replace the first list rather than add a child: one RecyclerView
        // whose adapter holds the two entries last given.
        ReleaseMaterialLayout layout = new ReleaseMaterialLayout(app());
        layout.setData(new ArrayList<>(Arrays.asList(new QuestionMaterialBean())));
        layout.setData(new ArrayList<>(Arrays.asList(new QuestionMaterialBean("a.png", ""), new QuestionMaterialBean())));
        assertEquals(1, layout.getChildCount());
        assertEquals(2, ((RecyclerView) layout.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void pickerPreviewsTheCameraShowsTheNewestPhotoAndReturnsShots() throws Exception {
        // A photo the camera app took, as the media store indexes it (bucket: its folder's hash).
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "IMG_1.png");
        photo.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera/");
        // Lower-casing before hashCode matters, since a path differing only in case hashes
        // differently and would put the photo outside the camera bucket.
        photo.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(
                (Environment.getExternalStorageDirectory() + "/DCIM/Camera").toLowerCase().hashCode()));
        try (OutputStream out = app().getContentResolver().openOutputStream(
                app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo))) {
            write(out, ".png");
        }
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        // On an empty grid, entry 0 is the add tile; tapping it opens the in-app picker.
        tapItem(release, R.id.recycler_view, 0);
        JournalReleaseSelectMaterialActivity picker = open();
        // The camera view's camera field is set once it opens the camera. Its preview must be
        // running, and iv_album must hold a bitmap of the photo inserted above.
        waitUntil(() -> ReflectionHelpers.getField(picker.findViewById(R.id.camera_view), "camera") != null);
        Camera camera = ReflectionHelpers.getField(picker.findViewById(R.id.camera_view), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(((ImageView) picker.findViewById(R.id.iv_album)).getDrawable() instanceof BitmapDrawable);

        // ib_shot, then a captured result, then ib_release return one photo, so the grid holds the
        // shot and the add tile: 2.
        click(picker, R.id.ib_shot);
        capture(picker, false);
        click(picker, R.id.ib_release);
        assertEquals(2, count(release, R.id.recycler_view));
        tapItem(release, R.id.recycler_view, 0);
        // Tapping the photo starts a preview whose first URL names a seaweed_image_ file, the name
        // the picker's shots carry.
        PicPreviewModel preview = (PicPreviewModel) shadowOf(app()).getNextStartedActivity().getSerializableExtra("PicPreviewModel");
        assertTrue(preview.imgUrls.get(0).contains("seaweed_image_"));

        // Entry 1 is the add tile. In video mode a shot returns a video, which replaces the photo:
        // one entry whose started activity receives a seaweed_video_ file.
        tapItem(release, R.id.recycler_view, 1);
        JournalReleaseSelectMaterialActivity picker2 = open();
        click(picker2, R.id.rb_video);
        click(picker2, R.id.ib_shot);
        capture(picker2, true);
        click(picker2, R.id.ib_release);
        assertEquals(1, count(release, R.id.recycler_view));
        tapItem(release, R.id.recycler_view, 0);
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("QuestionMaterialBean").contains("seaweed_video_"));
        // Deleting the only video leaves just the add tile, which has no delete button, so the
        // count stays 1.
        tap(item(release, R.id.recycler_view, 0).itemView.findViewById(R.id.ib_delete));
        assertEquals(1, count(release, R.id.recycler_view));
        assertNull(item(release, R.id.recycler_view, 0).itemView.findViewById(R.id.ib_delete));
    }

    @Test
    public void selectFileDialogReturnsPhotoAlbumPickAndVideo() throws Exception {
        signIn(newMobile());
        // The question screen uses the same material grid; its tile opens a dialog offering album,
        // camera and video.
        QuestionsReleaseActivity ask = open(new Intent(app(), QuestionsReleaseActivity.class));
        tapItem(ask, R.id.recycler_view, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_album));
        // An ACTION_PICK answer adds a picture, giving 2 entries; a camera shot adds another,
        // giving 3; a video then replaces both, giving 1.
        answer(ask, Intent.ACTION_PICK, picked(file("album.png")));
        assertEquals(2, count(ask, R.id.recycler_view));

        tapItem(ask, R.id.recycler_view, 1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera));
        capture(ask, false);
        assertEquals(3, count(ask, R.id.recycler_view));

        tapItem(ask, R.id.recycler_view, 2);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_video));
        capture(ask, true);
        assertEquals(1, count(ask, R.id.recycler_view));
    }

    /** Geocoder with fixed places around 30N 122E: 25 of them, five named 码头. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Shared by every shadowed geocoder. Index i is 码头i when i % 5 == 0 (码头0, 5, 10, 15, 20)
         * and 仓库i otherwise, at 30 + i/1000 and 122 + i/1000; index 5, for example, lies at
         * 30.005, 122.005.
         */
        static final List<Address> ALL = new ArrayList<>();
        /** The next search around the place fails, as when the network drops. */
        static boolean fail;

        static {
            for (int i = 0; i < 25; i++) {
                Address a = new Address(Locale.CHINA);
                a.setFeatureName((i % 5 == 0 ? "码头" : "仓库") + i);
                a.setAddressLine(0, "舟山港" + i + "号");
                a.setLatitude(30 + i / 1000.0);
                a.setLongitude(122 + i / 1000.0);
                ALL.add(a);
            }
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // Throws once, then clears the flag, so the next call succeeds. The position is
            // ignored and the first max addresses come back; max 20 gives indices 0 to 19, and a
            // larger max is capped at 25.
            if (fail) {
                fail = false;
                throw new IOException("offline");
            }
            return ALL.subList(0, Math.min(max, ALL.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            List<Address> out = new ArrayList<>();
            for (Address a : ALL) {
                if (a.getFeatureName().contains(name) && a.getLatitude() >= south && a.getLatitude() <= north
                        && a.getLongitude() >= west && a.getLongitude() <= east && out.size() < max) {
                    out.add(a);
                }
            }
            return out;
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void placesAroundMePageAreSearchedAndTheChoiceIsPublished() {
        signIn(newMobile());
        GlobalData.USER_LATITUDE = 30;
        GlobalData.USER_LONGITUDE = 122;
        JournalReleaseActivity release = openRelease();
        tap(release.findViewById(R.id.fl_journal_location));
        JournalReleaseSelectLocationActivity places = open();
        waitUntil(() -> count(places, R.id.recycler_view) == 20);
        SmartRefreshLayout more = places.findViewById(R.id.refresh_layout);
        // The next lookup, made by this load-more, throws; the list must stay usable so that a
        // later load brings the last 5, for 25.
        Places.fail = true;
        more.autoLoadMore();
        waitUntil(more::autoLoadMore); // once the failed page is over, the next load asks for it again
        waitUntil(() -> count(places, R.id.recycler_view) == 25);

        // A search with no match shows the empty view and no rows.
        search(places, "灯塔");
        waitUntil(() -> places.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, count(places, R.id.recycler_view));
        search(places, "码头");
        waitUntil(() -> count(places, R.id.recycler_view) == 5);
        // Choosing 码头5 in row 1 sets the location label, and the post carries its name and
        // coordinates 30.005, 122.005.
        TextView title = item(places, R.id.recycler_view, 1).itemView.findViewById(R.id.tv_city_name);
        assertEquals("码头5", title.getText().toString());
        tapItem(places, R.id.recycler_view, 1);
        assertEquals("码头5", ((CommonItemLayout) release.findViewById(R.id.fl_journal_location)).getText());

        type(release, R.id.et_content, "到港");
        click(release, R.id.tv_send);
        waitUntil(release::isFinishing);
        JournalListBean journal = myJournals().get(0);
        assertEquals("码头5", journal.log_release_position);
        assertEquals(30.005, journal.latitude, 1e-9);
        assertEquals(122.005, journal.longitude, 1e-9);
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void theLocationFixGoesOutWithItsAddress() {
        signIn(newMobile());
        // A last known network fix. The grant is recorded in the shadow application and the
        // permission result is delivered directly with code 100, which starts the lookup of the
        // fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.35);
        fix.setLongitude(121.59);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        JournalReleaseActivity release = openRelease();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        release.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The label shows OnePlaceGeocoder's address for the fix, and the post carries that
        // address with the fix's exact coordinates.
        waitUntil(() -> OnePlaceGeocoder.ADDRESS.equals(((CommonItemLayout) release.findViewById(R.id.fl_journal_location)).getText()));
        type(release, R.id.et_content, "定位");
        click(release, R.id.tv_send);
        waitUntil(release::isFinishing);
        JournalListBean journal = myJournals().get(0);
        assertEquals(OnePlaceGeocoder.ADDRESS, journal.log_release_position);
        assertEquals(31.35, journal.latitude, 1e-9);
        assertEquals(121.59, journal.longitude, 1e-9);
    }

    @Test
    public void friendsFromListAndSearchSeeTheJournalOthersDoNot() {
        String first = newMobile();
        // Eleven friends: the picker shows 10 at first, and the eleventh appears only after
        // load-more.
        List<UserInfoBean> friends = new ArrayList<>(Arrays.asList(signIn(first)));
        while (friends.size() < 11) {
            friends.add(signIn(newMobile()));
        }
        UserInfoBean me = signIn(newMobile());
        // The user signed in last follows all eleven, making them candidates in the friend picker.
        follow(friends.toArray(new UserInfoBean[0]));
        JournalReleaseActivity release = openRelease();
        tap(release.findViewById(R.id.fl_journal_jurisdiction));
        JournalReleaseSelectAuthorityActivity authority = open();
        click(authority, R.id.tv_add_friend);
        JournalReleaseSelectFriendActivity pick = open();
        waitUntil(() -> count(pick, R.id.recycler_view) == 10);
        ((SmartRefreshLayout) pick.findViewById(R.id.refresh_layout)).autoLoadMore();
        waitUntil(() -> count(pick, R.id.recycler_view) == 11);
        // Two friends are picked from the list and one more through search, so the authority
        // screen shows （3） and the label joins three names with 、.
        tapItem(pick, R.id.recycler_view, 0);
        tapItem(pick, R.id.recycler_view, 1);

        click(pick, R.id.tv_search);
        JournalReleaseSearchFriendActivity search = open();
        search(search, "用户" + first.substring(7));
        waitUntil(() -> count(search, R.id.recycler_view) >= 1);
        tapItem(search, R.id.recycler_view, 0);
        click(search, R.id.tv_cancel);
        // The title bar's right button confirms the picks and returns to the authority screen,
        // where option cl_2 appears with the count.
        tapTitleRight(pick);

        assertTrue(authority.findViewById(R.id.cl_2).isShown());
        assertEquals("（3）", ((TextView) authority.findViewById(R.id.tv_user_count)).getText().toString());
        click(authority, R.id.cl_2);
        String label = ((CommonItemLayout) release.findViewById(R.id.fl_journal_jurisdiction)).getText();
        assertEquals(3, label.split("、").length);
        type(release, R.id.et_content, "只给朋友");
        click(release, R.id.tv_send);
        waitUntil(release::isFinishing);

        // log_auth 1 marks a friend-only journal. Friend 0 finds it in the author's journals,
        // while friend 5, who was not picked, must not.
        assertEquals(1, myJournals().get(0).log_auth);
        assertTrue(get("log/?keyword=others&user_id=" + me.uuid, friends.get(0).token).contains("只给朋友"));
        assertFalse(get("log/?keyword=others&user_id=" + me.uuid, friends.get(5).token).contains("只给朋友"));
    }

    @Test
    public void friendsOnlyWithEveryFriendUnselectedGetsTheToast() {
        UserInfoBean friend = signIn(newMobile());
        signIn(newMobile());
        follow(friend);
        JournalReleaseActivity release = openRelease();
        type(release, R.id.et_content, "草稿");
        // Choosing the one friend a second time unselects it, leaving friend-only with nobody;
        // both send and save as draft are then refused with 请选择好友.
        chooseFriends(release, 1, 0);
        chooseFriends(release, 1, 0);
        click(release, R.id.tv_send);
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
        click(release, R.id.tv_drafts);
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authoritySelectScreenOpens() {
        // Opens without a signed-in user, and both the public and only-own options are visible.
        JournalAuthoritySelectActivity screen = open(new Intent(app(), JournalAuthoritySelectActivity.class));
        assertTrue(screen.findViewById(R.id.cl_public).isShown());
        assertTrue(screen.findViewById(R.id.cl_only_own_see).isShown());
    }
}
