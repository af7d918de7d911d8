// Starts the app under Robolectric as Android's launcher does, against the API server stand-in on
// this machine, and prints what the user sees. Run it with the README's start command.
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a JUnit test under Robolectric, not from a device's home screen, and stands in for the
 * launcher and the user between screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("apiserver.port", 0));
        try {
            Host.prepareDevice();
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(first, launch).setup().get();
            // Only the last permission request is answered, and always with Allow, where on a
            // device the user would choose.
            if (shadowOf(screen).getLastRequestedPermission() != null) {
                Host.allowRequestedPermissions(screen);
            }
            // follow the screens the app opens until one stays
            for (int i = 0; i < 5; i++) {
                Activity current = screen;
                Host.idleUntil("the app to settle", () -> current.isFinishing()
                        || shadowOf(current.getApplication()).peekNextStartedActivity() != null
                        || settled(current));
                Activity next = Host.startNext(current);
                if (next == null) {
                    break;
                }
                screen = next;
            }
            Activity shown = screen;
            Host.idleUntil("the home list", () -> settled(shown));
            print(shown);
            Thread.sleep(500); // let requests the last layout started finish before the server stops
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } finally {
            server.stop();
        }
    }

    /** A screen has settled when it lists rows (or has no list at all). */
    private static boolean settled(Activity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        return !lists.isEmpty() && lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getItemCount() > 0;
    }

    private static void print(Activity activity) {
        System.out.println("=== screen: " + activity.getClass().getName());
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("=== title: " + title);
        List<TabLayout> tabLayouts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TabLayout.class, tabLayouts);
        for (TabLayout tabs : tabLayouts) {
            StringBuilder line = new StringBuilder("=== tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                line.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            System.out.println(line);
        }
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        if (!lists.isEmpty()) {
            RecyclerView list = lists.get(0);
            Host.layOutOnScreen(list);
            System.out.println("=== first rows of the list (" + list.getAdapter().getItemCount() + " loaded):");
            for (int i = 0; i < Math.min(5, list.getChildCount()); i++) {
                List<TextView> texts = new ArrayList<>();
                collect(list.getChildAt(i), TextView.class, texts);
                StringBuilder row = new StringBuilder("  -");
                for (TextView text : texts) {
                    if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                        row.append(" | ").append(text.getText());
                    }
                }
                System.out.println(row);
            }
        }
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
