package com.dravalix.seaweed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravalix.seaweed.module.loginregister.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutUserOpensLogin() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        waitUntil(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        assertTrue(next() instanceof LoginActivity);
    }
}
