package com.app.ringtone;

import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.AsyncTask.LoadAboutTask;
import com.app.ringtone.Interfaces.ResultCallback;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;
import launcher.Host;

import static org.junit.Assert.assertEquals;

/**
 * The host around each test: the API server stand-in (started once, on the port the build
 * reserved and named in ringtone.baseUrl), the device as Android would prepare it, and library
 * statics reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static ApiServer server;

    @Before
    public void setUpHost() {
        if (server == null) {
            server = ApiServer.start(Integer.getInteger("apiserver.port", 0));
        }
        // Preferences keeps the application of the first test in a static field
        Preferences.app = MyApplication.getInstance();
        Host.prepareDevice();
        // a new process starts with empty server lists (LoadAboutTask only appends to them)
        for (java.util.List<?> list : java.util.Arrays.asList(AppConfig.adSlots, AppConfig.recentList,
                AppConfig.popularList, AppConfig.newList, AppConfig.favoriteList, AppConfig.downloadList,
                AppConfig.cachedList, AppConfig.searchList)) {
            list.clear();
        }
    }

    @After
    public void resetLibraryStatics() throws Exception {
        // MyApplication sets Picasso's singleton, which Picasso accepts only once per process
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // lifecycle-process hooks itself to the application once per process; each test has a new one
        Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(process, 0);
        }
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(sent);
            field.setAccessible(true);
            field.setBoolean(process, true);
        }
        ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Loads app_details into AppConfig through the app's own task, as the splash screen does.
     */
    protected static void loadServerSettings() {
        boolean[] done = {false};
        new LoadAboutTask(context(), new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String success, String message) {
                done[0] = true;
            }
        }).execute();
        Host.idleUntil("the server settings", () -> done[0]);
    }

    /**
     * Lays the list out on a phone-sized screen and returns the text of the given view in each row
     * shown.
     */
    protected static List<String> rowTexts(RecyclerView list, int textViewId) {
        Host.layOutOnScreen(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Binds the shown rows again a few times, as scrolling back and forth does, and checks that the
     * player then holds one listener per shown row (ExoPlayer counts them nowhere public).
     */
    protected static void assertRebindingKeepsOneListenerPerRow(RecyclerView list, SimpleExoPlayer player) throws Exception {
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            rowTexts(list, R.id.tv_songlist_name);
        }
        Field listeners = SimpleExoPlayer.class.getDeclaredField("videoListeners");
        listeners.setAccessible(true);
        assertEquals(list.getChildCount(), ((Set<?>) listeners.get(player)).size());
    }
}
