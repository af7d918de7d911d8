/*
 * Lists the favourite songs stored in the local database and lets the user play them from that
 * list. A tap copies the whole list and the tapped position into the shared AppConfig playing
 * state, and the helper's change callback redraws the rows. The shared player is stopped when the
 * screen starts, when the user goes back and when it is destroyed, so audio from this list does
 * not keep playing elsewhere.
 */
package com.app.ringtone.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.RingtoneAdapter;
import com.app.ringtone.DBHelper.DatabaseHelper;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.Item.Song;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.AdsManager;

import java.util.ArrayList;
import java.util.Objects;

public class FavouriteActivity extends AppCompatActivity {

    Toolbar toolbar;
    SongActions helper;
    private RecyclerView recyclerView;
    private ArrayList<Song> favourites;
    private ProgressBar progressBar;
    private RingtoneAdapter adapter;

    /**
     * Replaces the shared playing list with this screen's favourites, so the index set here refers
     * to this list.
     */
    private void setSelectedPosition(int position) {
        helper.notifyListener(position, "");
        AppConfig.playingList.clear();
        AppConfig.playingList.addAll(favourites);
        AppConfig.playingIndex = position;
    }

    @Override
    public void onBackPressed() {
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

       // The theme has to be chosen before super.onCreate and setContentView so the views inflate
       // with it.
       if (AppConfig.isDarkMode)
            setTheme(R.style.AppTheme2);
        else
            setTheme(R.style.AppTheme);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // This first helper only applies the layout direction; it is replaced further down by one
        // that carries a change listener.
        helper = new SongActions(this);
        helper.applyLayoutDirection(getWindow());

        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.favourite));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener((v) -> {
            // handle the event of the user navigating back
            onNavigateBack(v);
        });

        // initialise database
        DatabaseHelper databaseHelper = new DatabaseHelper(FavouriteActivity.this);
        // Favourites are read once when the screen is created, into a list of its own that the
        // adapter and setSelectedPosition both use.
        favourites = new ArrayList<>();
        favourites.addAll(databaseHelper.getFavourites());

        progressBar = (ProgressBar) findViewById(R.id.load_video);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager lLayout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lLayout);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The listener given to this helper redraws every row, and setSelectedPosition reports
        // taps through this same helper.
        helper = new SongActions(this, (position, code) -> onFavouritesChanged(position, code));

        adapter = new RingtoneAdapter(this, favourites, (position) -> setSelectedPosition(position));
        recyclerView.setAdapter(adapter);

         AdsManager.showBanner((LinearLayout) findViewById(R.id.adView), FavouriteActivity.this, 3);

    }

    @Override
    public void onDestroy() {
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Stopping before super.onStart silences any sound left playing by another screen when
        // this one becomes visible.
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    private void onNavigateBack(View v) {
        finish();
    }

    private void onFavouritesChanged(int position, String code) {
        // Redraws every row, whatever position and code are reported.
        adapter.notifyDataSetChanged();
    }

}
