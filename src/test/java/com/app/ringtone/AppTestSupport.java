package com.app.ringtone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.app.ringtone.SharedPref.Preferences;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host around each test: the API server stand-in (started once, on the port the build
 * reserved and named in ringtone.baseUrl), the content providers Android would create, a
 * connected network, and library statics reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static ApiServer server;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = ApiServer.start(Integer.getInteger("apiserver.port", 0));
        }
        // Preferences keeps the application of the first test in a static field
        Preferences.app = MyApplication.getInstance();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        setNetworkConnected(true);
    }

    @After
    public void resetLibraryStatics() throws Exception {
        // MyApplication sets Picasso's singleton, which Picasso accepts only once per process
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setNetworkConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (connected) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Runs the main looper (and lets background threads work) until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
