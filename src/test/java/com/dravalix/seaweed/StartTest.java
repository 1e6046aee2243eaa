package com.dravalix.seaweed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravalix.common.bean.clock.ClockShipBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.seaweed.clock.ClockHomeActivity;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.module.journal.JournalDetailActivity;
import com.dravalix.seaweed.module.journal.JournalReleaseActivity;
import com.dravalix.seaweed.module.loginregister.LoginActivity;
import com.dravalix.seaweed.module.questions.QuestionsDetailActivity;
import com.dravalix.seaweed.yrouterapi.YRouter;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (A1), the deep link (A2) and the route keys (B5). */
public class StartTest extends AppTest {

    private Activity launch(Intent intent) {
        // getNextStartedActivity removes one queued intent on each call, so this empty loop ends
        // only when the queue is empty; otherwise a start left from an earlier launch in the same
        // test would be taken as this one.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier screens' starts are not this launch's
        }
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // peek rather than get, so the intent stays queued for next() to pick up.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /**
     * The same intent the home-screen launcher sends for this package.
     */
    private Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @Test
    public void launcherWithoutUserOpensLogin() {
        assertTrue(launch(launcher()) instanceof LoginActivity);
    }

    @Test
    public void launcherWithSavedUserOpensHomeWithFiveTabs() {
        signIn(newMobile());
        // Running GlobalData.init again must leave the token that signIn stored, which shows the
        // user is saved where a fresh start reads it.
        String token = GlobalData.TOKEN;
        GlobalData.init(app());
        assertEquals(token, GlobalData.TOKEN);
        Activity home = launch(launcher());
        assertTrue(home instanceof HomeActivity);
        CommonTabLayout tabs = find(home.getWindow().getDecorView(), CommonTabLayout.class);
        // Index 4 is the fifth and last tab.
        assertEquals(5, tabs.getTabCount());
        assertEquals("我的", tabs.getTitleView(4).getText().toString());
    }

    @Test
    public void deepLinkOpensTheJournalOrQuestion() {
        signIn(newMobile());
        // The splash first leads to Home, and a log link then starts the journal detail screen
        // with the id as its log_id extra.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("seaweed://open?type=log&id=42"));
        assertTrue(launch(view) instanceof HomeActivity);
        // The default of 0 makes a missing extra fail the check instead of matching.
        assertEquals(42, nextStarted(JournalDetailActivity.class).getIntExtra("log_id", 0));

        view = new Intent(Intent.ACTION_VIEW, Uri.parse("seaweed://open?type=question&id=7"));
        // A second launch in the same test, which works because launch() drains the starts left by
        // the first one.
        launch(view);
        assertEquals(7, nextStarted(QuestionsDetailActivity.class).getIntExtra("questionsId", 0));
    }

    @Test
    public void routeKeysOpenTheirScreensWithParams() {
        signIn(newMobile());
        // Serves only as the Activity the router starts from.
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ClockShipBean ship = new ClockShipBean();
        ship.ship_name = "远洋一号";
        ship.prot = "上海港";
        YRouter.getInstance().action("journal_release").with(host).param("ClockShipBean", ship).navigation();
        // Peeked before next() so its extras can be read while the intent is still queued.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertEquals("上海港", ((ClockShipBean) intent.getSerializableExtra("ClockShipBean")).prot);
        assertTrue(next() instanceof JournalReleaseActivity);

        YRouter.getInstance().action("router_clock_home").with(host).navigation();
        assertTrue(next() instanceof ClockHomeActivity);
        YRouter.getInstance().action("router_app_home").with(host).navigation();
        assertNotNull(nextStarted(HomeActivity.class));
    }
}
