/*
 * Drives the home screens the way a user reaches them. launchHome starts from the launcher intent,
 * lets the splash pick the next screen, and builds HomeActivity from exactly that intent. Tabs and
 * hidden fragments are then checked through shownFragment. Other tests cover the first-run topic
 * picker and its effect on question ranking, the location permission flow that fills GlobalData
 * and posts a "location_success" event counted by LocationEvents, the push alias, and the four-tab
 * Home2Activity with its feed list. Every test signs a user in before launching, because
 * launchHome expects the splash to go to HomeActivity. Server state is set up and read back
 * through post and get together with the data helper.
 */
package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.map.MapUtils;
import com.dravalix.seaweed.information.fragment.InformationHomeFragment;
import com.dravalix.seaweed.module.home.Home2Activity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.home.fragment.HomeFragment;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.me.HomeMeFragment;
import com.dravalix.seaweed.module.privilege.HomePrivilegeFragment;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.dravalix.seaweed.module.questions.TopicConversationActivity;
import com.dravalix.seaweed.module.questions.fragment.HomeQuestionsFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * A fixed 360 by 640 dp screen applies to every test, so layouts and tab positions measure the
 * same each run.
 */
@Config(qualifiers = "w360dp-h640dp")
public class HomeShellTest extends AppTest {

    /** Starts the app from its launcher with the signed-in user saved: splash, then home. */
    static ActivityController<HomeActivity> launchHome() {
        // Clears the queue of started activities so that the wait below can only see the intent
        // the splash sends, not one left over from earlier in the test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The launch intent comes from the package manager, so the splash is started exactly as
        // the launcher would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash may start the next screen after a delay or after background work, so this
        // polls until an intent is queued.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A signed-in user must be sent to HomeActivity; any other target fails here.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Building from the splash's own intent keeps any extras it added.
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    static Fragment shownFragment(FragmentActivity activity) {
        // Returns the first visible fragment in the manager's order. Hidden or detached ones are
        // skipped, and null is returned while none is visible, which lets the waitUntil loops keep
        // polling.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    static JsonObject data(String body) {
        // Replies wrap their payload in "data". A body that is not a JSON object throws here, and
        // a missing data member gives null.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    /** A row of the list, laid out. */
    static RecyclerView.ViewHolder row(RecyclerView rv, int i) {
        // Rows get view holders only after measure and layout. A 20000-pixel height lets every row
        // of a short list be laid out, and a row that still does not fit would give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(i);
    }

    // B1
    @Test
    public void homeShowsFiveTabsSwitchedByTapPositionExtraAndSavedState() {
        signIn(newMobile());
        ActivityController<HomeActivity> controller = launchHome();
        HomeActivity home = controller.get();
        CommonTabLayout tabs = find(home.getWindow().getDecorView(), CommonTabLayout.class);
        assertEquals(5, tabs.getTabCount());
        assertTrue(shownFragment(home) instanceof InformationHomeFragment);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        waitUntil(() -> shownFragment(home) instanceof HomeQuestionsFragment);

        // A new intent with a position extra of 4 switches a running home screen to the fifth tab.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("position", 4));
        waitUntil(() -> shownFragment(home) instanceof HomeMeFragment);
        assertEquals(4, tabs.getCurrentTab());

        Bundle saved = new Bundle();
        // The current tab is saved under "position", and a fresh activity set up from that bundle
        // reopens on the same tab.
        controller.saveInstanceState(saved);
        assertEquals(4, saved.getInt("position"));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home.getIntent())
                .setup(saved).get();
        CommonTabLayout restored = find(again.getWindow().getDecorView(), CommonTabLayout.class);
        assertEquals(4, restored.getCurrentTab());
        waitUntil(() -> shownFragment(again) instanceof HomeMeFragment);
    }

    // B2
    @Test
    public void firstRunOpensTopicPickerOnceAndChosenTopicsReachTheServer() {
        signIn(newMobile());
        launchHome();
        // On a first run the home screen opens the topic picker by itself; next() takes the
        // activity that was started.
        TopicConversationActivity topics = next();
        TagFlowLayout tags = topics.findViewById(R.id.tag_flow_layout);
        // The tags load from the server, so this waits for all ten to be inflated.
        waitUntil(() -> tags.getChildCount() == 10);
        assertEquals("船员考证", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_tag_name)).getText().toString());

        // Submitting with nothing chosen only shows a toast and leaves the picker open.
        click(topics, R.id.tv_submit);
        assertEquals("请选择感兴趣的话题", ShadowToast.getTextOfLatestToast());

        // Choosing the fifth tag and submitting sends it to the server, and the picker finishes
        // after the success toast.
        tags.getChildAt(4).performClick();
        click(topics, R.id.tv_submit);
        waitUntil(() -> "选择成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topics.isFinishing());

        // The server puts questions of my topics first: one of topic 5, then a newer one of topic 6.
        post("question/", "{\"question_title\":\"找船的经验\",\"describe\":\"\",\"classify_id\":5}");
        post("question/", "{\"question_title\":\"海事法规问答\",\"describe\":\"\",\"classify_id\":6}");
        // The older topic-5 question ranking first shows that the chosen topic was saved for this
        // user.
        JsonObject first = data(get("question/")).getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(5, first.get("classify_id").getAsInt());

        // A second launch must not open the picker again. Every queued intent is drained, and
        // intents without a component are allowed.
        launchHome();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null
                    || !i.getComponent().getClassName().equals(TopicConversationActivity.class.getName()));
        }
    }

    /** Counts "location_success" events. */
    public static class LocationEvents {
        /**
         * Incremented only for matching tags, so the tests can wait for an exact number of fixes.
         */
        int count;

        @Subscribe
        public void on(MessageEvent<?> event) {
            // Events with any other tag, including ones posted by the screens themselves, are
            // ignored.
            if ("location_success".equals(event.tag)) {
                count++;
            }
        }
    }

    /**
     * JUnit creates a new test instance for each test, so each test counts from zero. It only
     * starts hearing events once locationWithFix registers it.
     */
    private final LocationEvents events = new LocationEvents();

    /** A network fix on the Bund, and an ear for "location_success". */
    private LocationManager locationWithFix() {
        LocationManager lm = app().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.24);
        fix.setLongitude(121.49);
        // The fix gets the current time instead of the default of 0.
        fix.setTime(System.currentTimeMillis());
        // Only the network provider is enabled and given a last known fix, so it is the only
        // source a location client can use.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        EventBus.getDefault().register(events);
        return lm;
    }

    /**
     * Only coarse location is granted and reported back in these tests.
     */
    private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    // B3
    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void grantedLocationFillsGlobalDataAndPostsLocationSuccess() {
        locationWithFix();
        signIn(newMobile());
        HomeActivity home = launchHome().get();
        // Home asks for location permission on start, using request code 100.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);

        // The grant is recorded in the shadow first so that a permission check made from the
        // callback passes. The result is then delivered by hand, as no dialog answers it.
        shadowOf(app()).grantPermissions(COARSE);
        home.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        // A single fix is expected to post exactly one event and fill the address, city code and
        // coordinates, with coordinates compared to within 1e-6.
        waitUntil(() -> events.count == 1);
        assertEquals("上海市黄浦区中山东一路", GlobalData.USER_ADDRESS);
        assertEquals("200002", GlobalData.USER_CITY_CODE);
        assertEquals(31.24, GlobalData.USER_LATITUDE, 1e-6);
        assertEquals(121.49, GlobalData.USER_LONGITUDE, 1e-6);

        // A screen lets the location go; the next start gets a working one again.
        MapUtils.getInstance(app()).onDestroy();
        // Delivering the grant again after MapUtils was destroyed must start a working client and
        // post a second event.
        home.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> events.count == 2);
    }

    @Test
    public void locationWaitsForTheGrantAndAFailedFixChangesNothing() throws Exception {
        LocationManager lm = locationWithFix();
        signIn(newMobile());
        HomeActivity home = launchHome().get();
        // A denial must start nothing. The sleep and main-looper idle give any stray asynchronous
        // delivery time to arrive before the count is checked.
        home.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_DENIED});
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events.count);

        // Granted, but no source has a fix: the client reports an error, which is not kept.
        shadowOf(app()).grantPermissions(COARSE);
        // Every provider is disabled and its last fix cleared, so a started client can find no
        // location at all.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        home.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events.count);
        // The failed attempt leaves the stored address empty and posts no event.
        assertEquals("", GlobalData.USER_ADDRESS);
    }

    // B4
    @Test
    public void homeSetsThePushAliasFromTheMobile() {
        String mobile = newMobile();
        signIn(mobile);
        launchHome();
        // The alias is "haicao" followed by the signed-in mobile, read back from the private
        // preferences the test inspects.
        assertEquals("haicao" + mobile,
                app().getSharedPreferences("jpush_stub", Context.MODE_PRIVATE).getString("alias", null));
    }

    // B6
    @Test
    public void home2SwitchesItsFourTabsByHidingAndShowing() {
        signIn(newMobile());
        // Home2Activity is built directly rather than through the splash.
        ActivityController<Home2Activity> controller = Robolectric.buildActivity(Home2Activity.class,
                new Intent(app(), Home2Activity.class)).setup();
        Home2Activity home2 = controller.get();
        RadioGroup group = home2.findViewById(R.id.rg_tab);
        // The radio group holds four tab buttons, and the privilege fragment is the one shown
        // first.
        assertEquals(4, group.getChildCount());
        waitUntil(() -> shownFragment(home2) instanceof HomePrivilegeFragment);
        Fragment privilege = shownFragment(home2);

        // Switching tabs hides the earlier fragment instead of removing it, so returning to the
        // first tab shows the very same instance.
        group.check(R.id.rb_tab3);
        waitUntil(() -> shownFragment(home2) instanceof HomeQuestionsFragment);
        assertTrue(privilege.isHidden());
        group.check(R.id.rb_tab1);
        waitUntil(() -> shownFragment(home2) == privilege);

        // The position extra and a recreation on the third tab both show and check that tab
        controller.newIntent(new Intent(home2, Home2Activity.class).putExtra("position", 3));
        waitUntil(() -> shownFragment(home2) instanceof HomeMeFragment);
        assertEquals(R.id.rb_tab4, group.getCheckedRadioButtonId());
        // The third tab is checked before saving so that the recreated activity is expected to
        // restore that tab, not the one from the extra.
        group.check(R.id.rb_tab3);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Home2Activity again = Robolectric.buildActivity(Home2Activity.class, home2.getIntent()).setup(saved).get();
        RadioGroup tabs = again.findViewById(R.id.rg_tab);
        waitUntil(() -> shownFragment(again) instanceof HomeQuestionsFragment);
        assertEquals(R.id.rb_tab3, tabs.getCheckedRadioButtonId());
        // The restored activity must still switch tabs normally.
        tabs.check(R.id.rb_tab1);
        waitUntil(() -> shownFragment(again) instanceof HomePrivilegeFragment);
    }

    // B6
    @Test
    public void homeFeedListsQuestionsThenJournalsAndRowsOpenTheirDetails() {
        signIn(newMobile());
        // The journal is posted before the question, yet the feed must still list the question
        // first.
        post("log/", "{\"log_text\":\"今天到港了\",\"log_auth\":0}");
        int questionId = data(post("question/",
                "{\"question_title\":\"三副考证要准备什么\",\"describe\":\"求经验\",\"classify_id\":1}")).get("id").getAsInt();
        Home2Activity home2 = Robolectric.buildActivity(Home2Activity.class,
                new Intent(app(), Home2Activity.class)).setup().get();
        // The feed is attached with commitNow, so its view exists right away and the list can be
        // looked up.
        HomeFragment feed = HomeFragment.newInstance();
        home2.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, feed).commitNow();
        RecyclerView rv = feed.getView().findViewById(R.id.recycler_journal);
        // The list loads asynchronously; more than one item means both kinds have arrived.
        waitUntil(() -> rv.getAdapter().getItemCount() > 1);

        int n = rv.getAdapter().getItemCount();
        // View type 100 marks question rows. The first row is one, and the last is not, so
        // journals follow the questions.
        assertEquals(100, rv.getAdapter().getItemViewType(0));
        assertTrue(rv.getAdapter().getItemViewType(n - 1) != 100);
        RecyclerView.ViewHolder question = row(rv, 0);
        assertEquals("三副考证要准备什么", ((TextView) question.itemView.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(app()).clearNextStartedActivities();
        // Tapping a question row starts its detail screen with the question's id under
        // "questionsId".
        question.itemView.performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(QuestionsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(questionId, detail.getIntExtra("questionsId", 0));

        // Skips past the leading question rows; the check that the last row is not a question
        // guarantees this stops inside the list.
        int firstLog = 0;
        while (rv.getAdapter().getItemViewType(firstLog) == 100) {
            firstLog++;
        }
        RecyclerView.ViewHolder journal = row(rv, firstLog);
        assertEquals("今天到港了", ((TextView) journal.itemView.findViewById(R.id.tv_title)).getText().toString());
        // Tapping a journal row opens the journal detail screen.
        journal.itemView.performClick();
        assertEquals(JournalDetailActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
