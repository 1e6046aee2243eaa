/*
 * Drives the journal release screen through saving drafts to the local database, then listing,
 * counting, reopening, deleting and publishing them, and checks both the screens and the stored
 * rows. Before every test, noDrafts empties the journal table and the journal-user table, so each
 * asserted count of drafts or rows starts from nothing. The private save helper connects the
 * steps. It taps the drafts button on a release screen, waits for that screen to finish and checks
 * the success toast. It then returns the drafts list that opens next, after running pending
 * main-thread work so its rows are bound. Reopening a row gives a new release screen that later
 * steps may read, save again or send.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravalix.common.bean.UserInfoBean;
import com.dravalix.common.bean.clock.ClockShipBean;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.utils.db.DBManager;
import com.dravalix.common.widget.CommonItemLayout;
import com.dravalix.seaweed.module.me.HomeMeFragment;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseSelectLocationActivity;
import com.dravalix.seaweed.module.me.drafts.MeDraftsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class JournalDraftsTest extends JournalScreens {

    /**
     * Clears both tables so that counts like one or two drafts, and the zero rows expected after a
     * delete or a publish, depend only on what the current test saved.
     */
    @Before
    public void noDrafts() {
        DBManager.getDaoSession().getJournalEntityDao().deleteAll();
        DBManager.getDaoSession().getJournalUsersEntityDao().deleteAll();
    }

    /** Saves the release screen as a draft; answers the drafts list it opens. */
    private MeDraftsActivity save(JournalReleaseActivity release) {
        // The drafts button stores the screen's content and closes the screen; waiting for
        // isFinishing puts the toast check after the save has completed.
        click(release, R.id.tv_drafts);
        waitUntil(release::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The drafts list is the next started activity; idling the main looper runs its pending
        // work so rows exist before callers count or tap them.
        MeDraftsActivity drafts = open();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return drafts;
    }

    @Test
    public void draftsAreSavedListedNewestFirstCountedAndReopened() throws Exception {
        // The first account signed in becomes the friend; the second, now current, follows it so
        // the friend picker has one person to offer.
        UserInfoBean friend = signIn(newMobile());
        signIn(newMobile());
        follow(friend);
        JournalReleaseActivity release = openRelease();
        type(release, R.id.et_content, "第一稿");
        // A text-only first draft; the list opened after saving shows exactly one row.
        assertEquals(1, count(save(release), R.id.recycler_view));

        release = openRelease();
        type(release, R.id.et_content, "第二稿");
        // The second draft adds a picture and a friend-only audience; the audience label is
        // captured now to compare with the reopened draft.
        pickFromAlbum(release, file("d.png"));
        chooseFriends(release, 1, 0);
        String friends = ((CommonItemLayout) release.findViewById(R.id.fl_journal_jurisdiction)).getText();
        MeDraftsActivity drafts = save(release);
        assertEquals(2, count(drafts, R.id.recycler_view));
        // Row 0 holds the second draft, which shows the list is newest first; its nested
        // recycler_view is present because this draft has a picture, unlike the video row checked
        // later.
        View newest = item(drafts, R.id.recycler_view, 0).itemView;
        assertEquals("第二稿", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(newest.findViewById(R.id.recycler_view));

        // Tab 4 of the home screen is the me page; its drafts counter must read the two saved
        // drafts.
        View me = openHomeTab(4, HomeMeFragment.class).getView();
        assertEquals("2", ((TextView) me.findViewById(R.id.tv_drafts_count)).getText().toString());
        // Tapping iv_qa on the me page opens the drafts list, which is then taken as the next
        // MeDraftsActivity.
        tap(me.findViewById(R.id.iv_qa));
        MeDraftsActivity list = open();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapItem(list, R.id.recycler_view, 0);
        JournalReleaseActivity reopened = open();
        assertEquals("第二稿", ((TextView) reopened.findViewById(R.id.et_content)).getText().toString());
        // One picture plus the add tile gives 2 entries, the same rule by which two pictures give
        // 3 in JournalReleaseTest.
        assertEquals(2, count(reopened, R.id.recycler_view));
        assertEquals(friends, ((CommonItemLayout) reopened.findViewById(R.id.fl_journal_jurisdiction)).getText());
    }

    @Test
    @Config(shadows = JournalReleaseTest.Places.class)
    public void aReopenedDraftKeepsItsPlaceWhenSavedAgainAndSent() {
        signIn(newMobile());
        GlobalData.USER_LATITUDE = 30;
        GlobalData.USER_LONGITUDE = 122;
        JournalReleaseActivity release = openRelease();
        type(release, R.id.et_content, "有坐标");
        tap(release.findViewById(R.id.fl_journal_location));
        JournalReleaseSelectLocationActivity places = open();
        // The first page holds 20 places. Row 5 is Places.ALL index 5, named 码头5 because 5 % 5 ==
        // 0, at 30 + 5/1000 = 30.005 and 122.005.
        waitUntil(() -> count(places, R.id.recycler_view) == 20);
        tapItem(places, R.id.recycler_view, 5);
        // Save, reopen the newest draft, save again and reopen once more, so the place must
        // survive two round trips through the draft store before the final send.
        tapItem(save(release), R.id.recycler_view, 0);
        JournalReleaseActivity reopened = open();
        tapItem(save(reopened), R.id.recycler_view, 0);
        JournalReleaseActivity again = open();
        click(again, R.id.tv_send);
        waitUntil(again::isFinishing);
        // The journal carries the chosen place's name and exact coordinates, not the user's own
        // 30, 122.
        JournalListBean journal = myJournals().get(0);
        assertEquals("码头5", journal.log_release_position);
        assertEquals(30.005, journal.latitude, 1e-9);
        assertEquals(122.005, journal.longitude, 1e-9);
    }

    @Test
    public void deletingAsksFirstAndThenRemovesTheDraftAndItsFiles() throws Exception {
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        type(release, R.id.et_content, "要删的");
        pickFromAlbum(release, file("e.png"));
        MeDraftsActivity drafts = save(release);
        // The draft row records its material as file paths; the first must exist on disk after
        // saving so its removal can be checked.
        File kept = new File(DBManager.getDaoSession().getJournalEntityDao().loadAll().get(0).getMaterial().get(0));
        assertTrue(kept.exists());

        // The delete button asks for confirmation first; cancelling must leave the draft in the
        // list.
        tap(item(drafts, R.id.recycler_view, 0).itemView.findViewById(R.id.tv_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("日志一旦删除就无法恢复\n是否删除?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        tap(dialog.findViewById(R.id.tv_cancel));
        assertEquals(1, count(drafts, R.id.recycler_view));

        // Confirming removes the row from the list and from the table, and also deletes the
        // material file held above.
        tap(item(drafts, R.id.recycler_view, 0).itemView.findViewById(R.id.tv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.syt_dialog_submit));
        assertEquals(0, count(drafts, R.id.recycler_view));
        assertEquals(0, DBManager.getDaoSession().getJournalEntityDao().count());
        assertFalse(kept.exists());
    }

    @Test
    public void publishingADraftPostsItAndRemovesIt() throws Exception {
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        type(release, R.id.et_content, "草稿发布");
        pickFromAlbum(release, file("f.png"));
        MeDraftsActivity drafts = save(release);
        // tv_release on a row publishes the draft directly. The list empties once the post
        // succeeds and the row is removed, and the single picture is uploaded as one material.
        tap(item(drafts, R.id.recycler_view, 0).itemView.findViewById(R.id.tv_release));
        waitUntil(() -> count(drafts, R.id.recycler_view) == 0);
        JournalListBean journal = myJournals().get(0);
        assertEquals("草稿发布", journal.log_text);
        assertEquals(1, journal.log_material.size());
        assertEquals(0, DBManager.getDaoSession().getJournalEntityDao().count());
    }

    @Test
    public void aClockDraftIsPublishedAsACheckIn() throws Exception {
        signIn(newMobile());
        // A ClockShipBean passed as the extra of the same name turns the release screen into a
        // check-in, so publishing its draft must create a check-in rather than only a journal.
        ClockShipBean ship = new ClockShipBean();
        ship.ship_name = "远洋之星";
        ship.mmsi = 413000001;
        ship.prot = "上海港";
        JournalReleaseActivity release = open(new Intent(app(), JournalReleaseActivity.class).putExtra("ClockShipBean", ship));
        type(release, R.id.et_content, "打卡草稿");
        MeDraftsActivity drafts = save(release);
        tap(item(drafts, R.id.recycler_view, 0).itemView.findViewById(R.id.tv_release));
        waitUntil(() -> count(drafts, R.id.recycler_view) == 0);
        // Reads the first entry of the results array from the clock/ listing; its port comes from
        // the bean's prot field, 上海港.
        JsonObject checkIn = JsonParser.parseString(get("clock/")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("上海港", checkIn.get("port").getAsString());
    }

    @Test
    public void aVideoDraftShowsItsCoverAndReopensAsTheVideo() throws Exception {
        signIn(newMobile());
        JournalReleaseActivity release = openRelease();
        pickFromAlbum(release, file("g.mp4"));
        type(release, R.id.et_content, "视频稿");
        MeDraftsActivity drafts = save(release);
        View row = item(drafts, R.id.recycler_view, 0).itemView;
        // A video row shows the iv_start icon and no nested picture list, unlike the picture draft
        // in the first test.
        assertNotNull(row.findViewById(R.id.iv_start));
        assertNull(row.findViewById(R.id.recycler_view));
        JournalEntity saved = DBManager.getDaoSession().getJournalEntityDao().loadAll().get(0);
        // The stored material path keeps the .mp4 file name, which is what marks the draft as a
        // video.
        assertTrue(new File(saved.getMaterial().get(0)).getName().endsWith(".mp4"));

        // Tapping the row itself reopens the editor. The grid holds only the video with its play
        // button, and no add tile, so the count is 1.
        tap(row);
        JournalReleaseActivity reopened = open();
        assertEquals(1, count(reopened, R.id.recycler_view));
        assertNotNull(item(reopened, R.id.recycler_view, 0).itemView.findViewById(R.id.ib_start_play));
    }
}
