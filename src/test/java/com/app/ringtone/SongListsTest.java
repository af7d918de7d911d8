/*
 * Robolectric tests that drive the ringtone app's screens: the main tabs with back navigation, the
 * drawer and search menu, and the home, most viewed, category and search song lists. They also
 * cover the endless scroll listener and the adapter's count formatting. Each test loads server
 * settings before it builds an activity. It then waits on a described condition for the
 * asynchronous lists to fill before it reads their rows. Activities started by a click are checked
 * through the Robolectric shadow's queue of started intents.
 */
package com.app.ringtone;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.ringtone.Activity.CategoriesActivity;
import com.app.ringtone.Activity.DownloadActivity;
import com.app.ringtone.Activity.FavouriteActivity;
import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Activity.SearchActivity;
import com.app.ringtone.Adapter.RingtoneAdapter;
import com.app.ringtone.EndlessRecyclerViewScroll.EndlessRecyclerViewScrollListener;
import com.app.ringtone.Fragment.AllSongsFragment;
import com.app.ringtone.Fragment.CategoriesFragment;
import com.app.ringtone.Fragment.MostViewedFragment;
import com.app.ringtone.Item.Song;
import com.app.ringtone.SharedPref.AppConfig;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * loadServerSettings and rowTexts are called unqualified and are neither declared here nor
 * statically imported, so they come from AppTestSupport.
 */
public class SongListsTest extends AppTestSupport {

    /**
     * Settings are loaded before buildActivity(...).setup(), which takes the activity through
     * create, start and resume.
     */
    private static MainActivity startMain() {
        loadServerSettings();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only fragments currently held by the support fragment manager are searched, and the class
     * must match exactly, so a subclass of tab is not found. requireView throws if the matching
     * fragment has no view yet, and no match fails the test with the tab's name.
     */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab, int listId) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == tab) {
                return fragment.requireView().findViewById(listId);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * sees only activities started since the previous call; it gives null when nothing was
     * started.
     */
    private static String startedClass(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mainScreenTabsDrawerSearchAndBack() {
        MainActivity main = startMain();
        AppConfig.adSlots.get(4).enabled = false; // no exit ad: the confirm dialog
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("Home", "Most viewed", "Categories"),
                Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // The test waits for the app to choose adType before overriding it, so that the app's own
        // assignment cannot overwrite "NOTHING" afterwards.
        Host.idleUntil("the popup ad choice", () -> MainActivity.adType != null);
        MainActivity.adType = "NOTHING";

        // Tabs are visited in the order 0, 2, 1. Back then returns through them in reverse: from 1
        // to 2, then from 2 to 0. A further back press on the first tab opens the exit dialog
        // instead of changing tab.
        tabs.getTabAt(2).select();
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        Host.idleUntil("the exit dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.sure_exit), message.getText().toString());

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Each drawer action is checked right away, because startedClass consumes the intent and
        // the next check must see only the newest start.
        drawer.getMenu().performIdentifierAction(R.id.nav_download, 0);
        assertEquals(DownloadActivity.class.getName(), startedClass(main));
        drawer.getMenu().performIdentifierAction(R.id.nav_fav, 0);
        assertEquals(FavouriteActivity.class.getName(), startedClass(main));
        shadowOf(main).clickMenuItem(R.id.item_search);
        assertEquals(SearchActivity.class.getName(), startedClass(main));
    }

    @Test
    public void homeTabListsAllSongsPageByPageUntilAnEmptyPage() {
        MainActivity main = startMain();
        RecyclerView list = list(main, AllSongsFragment.class, R.id.recycler);
        // At least ten rows mark the first page as loaded. Index 4 is the fifth row, whose
        // duration, views and download columns are checked.
        Host.idleUntil("the first page", () -> list.getAdapter().getItemCount() >= 10);
        assertEquals(Arrays.asList("Morning Sonata", "Moonlight Bell", "Spring Minuet"),
                rowTexts(list, R.id.tv_songlist_name).subList(0, 3));
        assertEquals("0:35", rowTexts(list, R.id.tv_songlist_cat).get(4));
        assertEquals("1.2k Views", rowTexts(list, R.id.tv_songlist_vie).get(4));
        assertEquals("310", rowTexts(list, R.id.total_downlod).get(4));

        // the layout reaches the end of each page: the next ones follow, then an empty page ends it
        Host.idleUntil("every page", () -> list.getAdapter().getItemCount() == 21
                && main.findViewById(R.id.load_video).getVisibility() != android.view.View.VISIBLE);
        rowTexts(list, R.id.tv_songlist_name);
        // 21 is the total after the last page, once the loading spinner is no longer visible.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void mostViewedTabListsTheMostViewedFirst() {
        MainActivity main = startMain();
        RecyclerView list = list(main, MostViewedFragment.class, R.id.recycler);
        Host.idleUntil("the most viewed", () -> list.getAdapter().getItemCount() >= 10);
        assertEquals(Arrays.asList("Summer Beat", "Pocket Melody", "Neon Nights"),
                rowTexts(list, R.id.tv_songlist_name).subList(0, 3));
        assertEquals("2.3k Views", rowTexts(list, R.id.tv_songlist_vie).get(0));
    }

    @Test
    public void categoryCardOpensThatCategorysSongs() {
        MainActivity main = startMain();
        RecyclerView cards = list(main, CategoriesFragment.class, R.id.category);
        // The adapter can still be null while the categories load, so it is checked before its
        // count.
        Host.idleUntil("the categories", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Classical", "Pop", "Nature Sounds", "Notifications"), rowTexts(cards, R.id.name));

        // Card index 1 is "Pop", the second name above. Its intent carries cid "2" and the name as
        // extras.
        cards.getChildAt(1).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Host.idleUntil("the category screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("cid"));
        assertEquals("Pop", intent.getStringExtra("name"));

        // The category screen is built from the captured intent, and its action bar title shows
        // the "name" extra.
        CategoriesActivity category = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        assertEquals("Pop", category.getSupportActionBar().getTitle());
        RecyclerView songs = category.findViewById(R.id.recycler);
        Host.idleUntil("the category's songs", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("Summer Beat", "Radio Hits Live", "Neon Nights", "Dance Call", "Pocket Melody", "Hook Line"),
                rowTexts(songs, R.id.tv_songlist_name));
    }

    @Test
    public void searchListsOnlyMatchingSongsForEachSearch() {
        loadServerSettings();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.search_view);
        RecyclerView list = search.findViewById(R.id.recycler);

        // "BELL" matches titles written as "Bell", and "rain" matches "Rain on Leaves", so the
        // results show matching that ignores case.
        text.setText("BELL");
        search.findViewById(R.id.search).performClick();
        Host.idleUntil("the results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Moonlight Bell", "Thunder Bell", "Glass Bell"), rowTexts(list, R.id.tv_songlist_name));

        text.setText("rain");
        search.findViewById(R.id.search).performClick();
        // The count must become exactly 1, which shows that a new search replaces the previous
        // results rather than adding to them.
        Host.idleUntil("the new results", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Rain on Leaves"), rowTexts(list, R.id.tv_songlist_name));

        text.setText("zzz"); // no hits: the spinner goes away
        search.findViewById(R.id.search).performClick();
        Host.idleUntil("the empty result", () -> search.findViewById(R.id.load_video).getVisibility() == View.GONE);
    }

    @Test
    public void pagingAsksOnceAtTheEndAndNotAgainUntilMoreRowsArrive() {
        loadServerSettings();
        // The RecyclerView is built standalone on a search activity's context and is not placed in
        // any layout.
        RecyclerView view = new RecyclerView(Robolectric.buildActivity(SearchActivity.class).setup().get());
        LinearLayoutManager layout = new LinearLayoutManager(view.getContext());
        view.setLayoutManager(layout);
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            songs.add(new Song("" + i, "c", "s" + i, "a", "u", "0", "0", "g", "0:01", "1", "mp3"));
        }
        view.setAdapter(new RingtoneAdapter(view.getContext(), songs, position -> { }));
        List<Integer> asked = new ArrayList<>();
        // The listener is never registered on the view. The test calls onScrolled itself and
        // records each page requested through onLoadMore.
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
            }
        };
        rowTexts(view, R.id.tv_songlist_name);
        // With five rows and the end reached, the first call requests page 1.
        listener.onScrolled(view, 0, 10);
        listener.onScrolled(view, 0, 10); // an empty page added nothing: no new request
        assertEquals(Arrays.asList(1), asked);
        // A sixth row raises the item count, so the next scroll at the end requests page 2.
        songs.add(new Song("5", "c", "s5", "a", "u", "0", "0", "g", "0:01", "1", "mp3"));
        view.getAdapter().notifyDataSetChanged();
        rowTexts(view, R.id.tv_songlist_name);
        listener.onScrolled(view, 0, 10);
        assertEquals(Arrays.asList(1, 2), asked);
    }

    @Test
    public void countsShowInThousandsFromOneThousand() {
        loadServerSettings();
        RingtoneAdapter adapter = new RingtoneAdapter(Robolectric.buildActivity(SearchActivity.class).setup().get(),
                new ArrayList<>(), position -> { });
        assertEquals("0", adapter.formatCount(0));
        assertEquals("999", adapter.formatCount(999));
        // Counts from 1000 are shown with one decimal and a k suffix; 999949 gives 999.949, shown
        // as "999.9k" rather than rounding up to a new unit.
        assertEquals("1.0k", adapter.formatCount(1000));
        assertEquals("1.5k", adapter.formatCount(1500));
        assertEquals("999.9k", adapter.formatCount(999_949));
        assertEquals("2.5M", adapter.formatCount(2_500_000));
    }
}
