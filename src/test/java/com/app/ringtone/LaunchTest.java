package com.app.ringtone;

import android.content.Intent;
import android.widget.Button;

import com.app.ringtone.Activity.SplashActivity;
import com.app.ringtone.Activity.intActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    @Test
    public void offlineLaunchOpensOfflineScreenWhoseButtonRestartsSplash() {
        setNetworkConnected(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(intActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        intActivity offline = Robolectric.buildActivity(intActivity.class, next).setup().get();
        ((Button) offline.findViewById(R.id.btn)).performClick();
        Intent again = shadowOf(offline).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
    }
}
