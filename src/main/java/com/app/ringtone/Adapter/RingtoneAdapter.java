/*
 * Lists ringtone songs in a RecyclerView, where each row can be previewed through one shared
 * ExoPlayer, marked as a favourite, downloaded, or downloaded and registered as the device
 * ringtone, notification or alarm sound. Rows share state through static AppConfig fields: the
 * player in AppConfig.mainPlayer, and the song URL and target file in AppConfig.songUrl and
 * AppConfig.cacheFile. Both binding and selectSong overwrite those two fields, so a tap handler
 * must call selectSong before anything reads them. A "set as" tap opens a bottom sheet; setAsType
 * then checks the write-settings permission, DownloadRingtoneTask fetches the file into the app
 * folder if it is missing, and saveAsRingtone inserts it into MediaStore and makes it the default
 * sound. Interstitial ads (slot 7) and rewarded ads (slot 9) are preloaded in the constructor and
 * shown after a tone is set or before a download.
 */
package com.app.ringtone.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Async.BaseAsyncTask;
import com.app.ringtone.DBHelper.DatabaseHelper;
import com.app.ringtone.Fragment.AdDialogFragment;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Listener.ProgressListener;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.AdsManager;

import com.app.ringtone.Utils.parser.UrlParser;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: 1 builds a
     * song row, and any other value builds a progress row.
     */
    private final int itemViewType = 1;
    private final int progressViewType = 0;
    /**
     * Handles song requests, storage permission, downloads and the user agent for streaming.
     */
    private final SongActions downloadManager;
    private final DatabaseHelper dbHelper;
    /**
     * itemList and songs both refer to the list passed to the constructor. indexOfSong searches
     * itemList and the rest of the adapter reads songs, so changes the caller makes to that list
     * show in both.
     */
    private final ArrayList<Song> itemList;
    private final ProgressListener listener;
    /**
     * Folder named after the app at the root of external storage; each song's target file is its
     * name plus ".mp3" inside it.
     */
    File ringtoneDir;
    /**
     * Set on every bind, so it holds the last bound row, not the row the user tapped.
     */
    File currentFile;
    public String currentTitle;
    com.lmntrx.android.library.livin.missme.ProgressDialog waitDialog;
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveFactory;
    /**
     * Built with adaptive track selection and used only to build the shared player below.
     */
    DefaultTrackSelector trackSelector;
    private ArrayList<Song> songs;
    private int selectedPosition = 0;

    /**
     * The context must be an Activity, because both progress dialogs cast it, and an
     * AppCompatActivity for showRewardDialog.
     */
    public RingtoneAdapter(Context context, ArrayList<Song> items, ProgressListener progressListener) {
        super();

        this.songs = items;
        this.context = context;
        this.itemList = items;
        this.listener = progressListener;
        this.dbHelper = new DatabaseHelper(context);
        this.downloadManager = new SongActions(context);

        waitDialog = new com.lmntrx.android.library.livin.missme.ProgressDialog((Activity) context);
        waitDialog.setMessage(context.getString(R.string.please_wait2));
        waitDialog.setCancelable(false);

        adaptiveFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context.getApplicationContext(), this.adaptiveFactory);
        // Builds a new player and stores it in the shared AppConfig.mainPlayer. Each adapter
        // created therefore replaces the player used by every listener and button added after it.
        AppConfig.mainPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).setTrackSelector(this.trackSelector).build();
        ringtoneDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name));
        // Slot 7 is the interstitial shown after a tone is set. chooseAdProvider returning
        // "NOTHING" or an empty string means there is no provider, and then nothing is preloaded.
        String str = AdsManager.chooseAdProvider(7);
        timber.log.Timber.tag("InterialAdShow").d(str);
        if (!str.equals("NOTHING") && !str.equals("")) {
            AdsManager.preloadAd(context, 7);
        }
        // Slot 9 is the rewarded ad tied to downloads. onDownloadClicked reads the same choice to
        // decide whether to show the warning dialog.
        String str1 = AdsManager.chooseAdProvider(9);
        if (!str1.equals("NOTHING") && !str1.equals("")) {
            AdsManager.preloadRewardedAd(context, 9);
        }

    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof RingtoneViewHolder) {
            Boolean isFav = isFavorite(position);
            Song song = songs.get(position);
            // A banner goes into rows whose position is a multiple of 9, except position 0 and the
            // position held in MainActivity.adCounter. For example, rows 9, 18 and 27 get a
            // banner.
            if (position % 9 == 0) {
                if (position != 0 && !(position == MainActivity.adCounter)) {
                    AdsManager.showBanner(((RingtoneViewHolder) holder).bannerLayout, context, 2);
                }
            }
            ((RingtoneViewHolder) holder).loadingBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.notification), PorterDuff.Mode.SRC_IN);

            String title = song.getName();
            String file = song.getUrl();
            // A URL can end in an "_Other" marker, which is stripped before use; selectSong does
            // the same.
            if (file.endsWith("_Other")) {
                file = file.replace("_Other", "");
            }
            // These shared fields end up pointing at the last row bound, which is why the click
            // handlers call selectSong first.
            AppConfig.songUrl = file;
            currentTitle = title;
            currentFile = new File(ringtoneDir, title + ".mp3");
            AppConfig.cacheFile = currentFile;


            // The icon shows the stored favourite state at bind time; toggleFavorite updates it
            // after a tap.
            if (isFav) {
                ((RingtoneViewHolder) holder).favButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark));
            } else {
                ((RingtoneViewHolder) holder).favButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark2));
            }
            ((RingtoneViewHolder) holder).favButton.setOnClickListener(view -> toggleFavorite(holder, view));

            ((RingtoneViewHolder) holder).songNameView.setText(song.getName());
            ((RingtoneViewHolder) holder).categoryView.setText(song.getDuration());

            // The thumbnail and album strings hold numeric view and download counts. A non-numeric
            // or null value makes parseDouble throw, and the bind fails.
            String num = formatCount(Double.valueOf(Double.parseDouble(song.getThumbnail())));
            ((RingtoneViewHolder) holder).viewCountView.setText(num + " Views");

            String dwnCount = formatCount(Double.valueOf(Double.parseDouble(song.getAlbum())));
            ((RingtoneViewHolder) holder).downloadCountView.setText(dwnCount);

            ((RingtoneViewHolder) holder).ringtoneButton.setOnClickListener(view -> onSetAsClicked(song, view));


            // one listener per holder: the one from its previous bind goes before the new one comes
            if (((RingtoneViewHolder) holder).playerListener != null)
                AppConfig.mainPlayer.removeListener(((RingtoneViewHolder) holder).playerListener);
            ((RingtoneViewHolder) holder).playerListener = new Player.Listener() {
                @Override
                public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {

                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    Player.Listener.super.onEvents(player, events);
                }

                @Override
                public void onDeviceVolumeChanged(int volume, boolean muted) {
                    Player.Listener.super.onDeviceVolumeChanged(volume, muted);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onRenderedFirstFrame() {
                    Player.Listener.super.onRenderedFirstFrame();
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                }

                @Override
                public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {

                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

                }

                @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                    Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    Player.Listener.super.onVideoSizeChanged(videoSize);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    Player.Listener.super.onSurfaceSizeChanged(width, height);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override public void onIsPlayingChanged(boolean isPlaying) {
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                }

                @Override public void onPositionDiscontinuity(int reason) {
                    Player.Listener.super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
                    Player.Listener.super.onDeviceInfoChanged(deviceInfo);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onStaticMetadataChanged(List<com.google.android.exoplayer2.metadata.Metadata> metadataList) {

                }

                @Override
                public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                    // Any playback error stops the player and hides this row's spinner. Because
                    // every bound row has such a listener, all their spinners are hidden.
                    AppConfig.mainPlayer.setPlayWhenReady(false);
                    ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }


                @Override public void onSeekProcessed() {
                    Player.Listener.super.onSeekProcessed();
                }

                @Override
                public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                    Player.Listener.super.onAvailableCommandsChanged(availableCommands);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {

                    // When the track ends, every bound row returns to its idle look: play button
                    // shown, pause button and spinner hidden.
                    if (playbackState == Player.STATE_ENDED) {
                        if (AppConfig.isDarkMode) {
                            ((RingtoneViewHolder) holder).playButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                            ((RingtoneViewHolder) holder).pauseButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                        } else {
                            ((RingtoneViewHolder) holder).playButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                            ((RingtoneViewHolder) holder).pauseButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                        }
                        ((RingtoneViewHolder) holder).playButton.setVisibility(View.VISIBLE);
                        ((RingtoneViewHolder) holder).pauseButton.setVisibility(View.GONE);
                        ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata) {

                }


            };
            AppConfig.mainPlayer.addListener(((RingtoneViewHolder) holder).playerListener);



            ((RingtoneViewHolder) holder).pauseButton.setOnClickListener(view -> togglePlayPause(holder, view));

            ((RingtoneViewHolder) holder).playButton.setOnClickListener(view -> playSong(holder, position, view));

            ((RingtoneViewHolder) holder).downloadButton.setOnClickListener(view -> onDownloadClicked(position, view));


            // Cycles through the 20 gradient backgrounds by position
            int w = 1;
            // The loop leaves w equal to position % 20 + 1: position 0 gives 1, position 19 gives
            // 20, and position 20 wraps back to 1.
            for (int x = 1; x < position + 1; x++) {
                w++;
                if (w > 20) {
                    w = 1;
                }
            }
            // Cases 1 to 10 use gradient_1 to gradient_10 in order, while cases 11 to 20 use
            // gradient_20 down to gradient_11. So position 10 gets gradient_20 and position 19
            // gets gradient_11.
            switch (w) {
                case 1:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_1));
                    break;
                case 2:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_2));
                    break;
                case 3:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_3));
                    break;
                case 4:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_4));
                    break;
                case 5:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_5));
                    break;
                case 6:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_6));
                    break;
                case 7:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_7));
                    break;
                case 8:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_8));
                    break;
                case 9:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_9));
                    break;
                case 10:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_10));
                    break;
                case 11:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_20));
                    break;
                case 12:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_19));
                    break;
                case 13:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_18));
                    break;
                case 14:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_17));
                    break;
                case 15:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_16));
                    break;
                case 16:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_15));
                    break;
                case 17:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_14));
                    break;
                case 18:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_13));
                    break;
                case 19:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_12));
                    break;
                case 20:
                    ((RingtoneViewHolder) holder).backgroundLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_11));
                    break;
            }
            // The list lookup runs only when the player is set to play, and then
            // AppConfig.playingList must have an entry at AppConfig.playingIndex. A row whose song
            // id matches that entry shows the pause button and spinner; every other row shows the
            // play button.
            if (AppConfig.mainPlayer.getPlayWhenReady() && AppConfig.playingList.get(AppConfig.playingIndex).getId().equals(song.getId())) {
                ((RingtoneViewHolder) holder).playButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.white)));
                ((RingtoneViewHolder) holder).pauseButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.white)));
                ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.VISIBLE);
                ((RingtoneViewHolder) holder).playButton.setVisibility(View.GONE);
                ((RingtoneViewHolder) holder).pauseButton.setVisibility(View.VISIBLE);


            } else {
                ((RingtoneViewHolder) holder).playButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                ((RingtoneViewHolder) holder).pauseButton.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.GONE);
                ((RingtoneViewHolder) holder).pauseButton.setVisibility(View.GONE);
                ((RingtoneViewHolder) holder).playButton.setVisibility(View.VISIBLE);
            }
        } else if (getItemCount() == 1) {
            // ProgressViewHolder.progressBar is static, so this hides the bar of the last progress
            // row created, and only when the list holds a single item.
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Registers AppConfig.cacheFile in MediaStore and sets it as the default sound for str, which
     * is "ring", "noti" or "alarm". Returns false when reading metadata, inserting or copying
     * throws. Returns true once the settings step has run, including when the write-settings
     * permission was missing and nothing was set.
     */
    public boolean saveAsRingtone(String str) {
        // Declared outside the try so that the copy and settings steps below can use the inserted
        // uri.
        OutputStream fos;
        Uri uri;
        ContentResolver r;
        try {

            timber.log.Timber.tag("OUT").d(String.valueOf(AppConfig.cacheFile));
            // Exactly one of the three AppConfig flags becomes true for each type: "noti" sets
            // reviewDone, "ring" sets reviewShown and "alarm" sets reviewPending. They feed
            // IS_NOTIFICATION, IS_RINGTONE and IS_ALARM below. Any other string leaves the flags
            // as they were.
            switch (str) {
                case "noti":
                    AppConfig.reviewDone = true;
                    AppConfig.reviewPending = AppConfig.reviewShown = false;
                    break;
                case "ring":
                    AppConfig.reviewShown = true;
                    AppConfig.reviewDone = AppConfig.reviewPending = false;
                    break;
                case "alarm":
                    AppConfig.reviewPending = true;
                    AppConfig.reviewDone = AppConfig.reviewShown = false;
                    break;
            }
            // Needs the file already on disk; if setDataSource throws, for example for a missing
            // file, the catch returns false. The duration is read but not kept, and the artist is
            // written only on API 30 and later.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(AppConfig.cacheFile.getAbsolutePath());
            String str2 = AppConfig.cacheFile.getName();
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String str3 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            mediaMetadataRetriever.release();
            
            ContentValues values = new ContentValues();
            // The title is the file name including its suffix, for example "Song.mp3".
            values.put(MediaStore.MediaColumns.TITLE, str2);
            values.put(MediaStore.MediaColumns.SIZE, AppConfig.cacheFile.length());
            if (Build.VERSION.SDK_INT >= 30) values.put(MediaStore.MediaColumns.ARTIST, str3);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, AppConfig.reviewShown);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, AppConfig.reviewDone);
            values.put(MediaStore.Audio.Media.IS_ALARM, AppConfig.reviewPending);

            r = context.getContentResolver();

            // On Q and later the row is inserted without a path and the bytes are copied into it
            // below. Before Q the row points at the existing file through DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = r.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.MediaColumns.DATA, AppConfig.cacheFile.getAbsolutePath());
                // Earlier rows for the same path are deleted first, so setting the same song twice
                // leaves no duplicate entries. uri keeps the result of the first insert.
                r.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{AppConfig.cacheFile.getAbsolutePath()});
                uri = r.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // A second insert goes to the content URI chosen for the file's path; its result
                // is not used.
                r.insert(MediaStore.Audio.Media.getContentUriForPath(AppConfig.cacheFile.getAbsolutePath()), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // From Android Q on, the file content is copied into the inserted MediaStore entry
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // try-with-resources closes the MediaStore stream even when the copy throws.
            try (OutputStream output = r.openOutputStream(uri)) {
                File file = new File(AppConfig.cacheFile.getAbsolutePath());
                // The whole file is buffered at once, in an array of file.length() bytes, before
                // it is written to the MediaStore entry.
                byte[] bArr = new byte[(int) file.length()];
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
                    bufferedInputStream.read(bArr, 0, bArr.length);
                    bufferedInputStream.close();
                    output.write(bArr);
                    output.close();
                    output.flush();
                } catch (IOException unused) {
                    // A failed copy returns false before any default sound is set.
                    return false;
                }
            } catch (Exception unused) {
                return false;
            }
            // append mode ("wa") keeps the copied bytes, which "w" may truncate
            try {
                fos = r.openOutputStream(uri, "wa");
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }

        // For each type, the write-settings permission is checked first. Without it,
        // canWriteSettings opens the settings screen and a toast asks the user for access.
        try {
            switch (str) {
                case "ring":
                    try {
                        if (!canWriteSettings())
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        else {
                            // The success toast is posted 1000 ms later on the main looper. The
                            // notification and alarm branches do the same.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showRingtoneSetToast, 1000);
                            timber.log.Timber.tag("ringtoon").d(String.valueOf(uri));
                        }
                    } catch (Exception e) {
                        // Only an exception from setting the default lands here; the method still
                        // goes on to schedule the ad and return true.
                        Toast.makeText(context, R.string.unable_to_set_as_ringtone, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "noti":
                    try {
                        if (!canWriteSettings())
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        else {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showNotificationSetToast, 1000);
                            timber.log.Timber.tag("sms").d(String.valueOf(uri));
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_notification_sound, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "alarm":
                    try {
                        if (!canWriteSettings())
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        else {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showAlarmSetToast, 1000);
                            timber.log.Timber.tag("alarm").d(String.valueOf(uri));
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_alarm_tone, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            // Runs for every type, including when the permission was missing, and queues the slot
            // 7 interstitial.
            scheduleAdAfterDelay();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than itemViewType inflates the progress row.
        if (viewType == itemViewType) {
            return new RingtoneViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ringtone, viewGroup, false));
        }
        return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_progressbar, viewGroup, false));
    }

    public boolean isLoadingPosition(int i) {
        // True only for the index one past the last song.
        return i == this.songs.size();
    }


    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids move with the rows when items are inserted or
        // removed.
        return (long) i;
    }


    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    private boolean canWriteSettings() {
        // On API 23 and later, a missing permission sends the user to the system screen and
        // returns false; callers must then skip setting the tone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            }
            openWriteSettings();
            return false;
        }
        // below API 23 the permission is granted at install
        return true;
    }

    /**
     * Linear search by id. An id that is not found returns 0, the same as the first song, so
     * callers cannot tell the two cases apart.
     */
    private int indexOfSong(String songId) {
        int index = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (songId.equals(itemList.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }


    @Override
    public int getItemViewType(int i) {
        return isLoadingPosition(i) ? progressViewType : itemViewType;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaching the listener when a row leaves the screen stops the shared player from
        // updating views that will be rebound to another song.
        if (holder instanceof RingtoneViewHolder && ((RingtoneViewHolder) holder).playerListener != null)
            AppConfig.mainPlayer.removeListener(((RingtoneViewHolder) holder).playerListener);
    }

    private void toggleFavorite(RecyclerView.ViewHolder vh, View view) {
        // dbHelper.toggleFavorite returns true when the song is now a favourite. The adapter
        // position is read at tap time, so it follows any moves since the bind.
        if (dbHelper.toggleFavorite(songs.get(vh.getAdapterPosition()))) {
            ((RingtoneViewHolder) vh).favButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark));
            Toast.makeText(context, context.getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
        } else {
            ((RingtoneViewHolder) vh).favButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark2));
            Toast.makeText(context, context.getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Play and set-as read AppConfig.songUrl and AppConfig.cacheFile, which every bound row
     * overwrites: point them at the tapped row's song.
     */
    private void selectSong(Song song) {
        String url = song.getUrl();
        if (url.endsWith("_Other")) {
            url = url.replace("_Other", "");
        }
        AppConfig.songUrl = url;
        AppConfig.cacheFile = new File(ringtoneDir, song.getName() + ".mp3");
    }

    private void onSetAsClicked(Song song, View view) {
        // Points the shared fields at this song before the sheet opens, because the download
        // started from the sheet reads AppConfig.songUrl and AppConfig.cacheFile. Any exception
        // while building the sheet is swallowed, and no sheet appears.
        selectSong(song);
        try {
            if (Build.VERSION.SDK_INT > 22) showSetAsSheet();
            else showSetAsSheet();
        } catch (Exception ignoring) {
        }
    }

    /**
     * Pauses or resumes the shared player without changing its source. The pause button's own
     * image switches between the play and pause drawables to show the next action.
     */
    private static void togglePlayPause(RecyclerView.ViewHolder vh, View view) {
        if (AppConfig.mainPlayer.getPlayWhenReady()) {
            AppConfig.mainPlayer.setPlayWhenReady(false);
            Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(((RingtoneViewHolder) vh).pauseButton);
            ((RingtoneViewHolder) vh).loadingBar.setVisibility(View.GONE);
        } else {
            AppConfig.mainPlayer.setPlayWhenReady(true);
            Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(((RingtoneViewHolder) vh).pauseButton);
            ((RingtoneViewHolder) vh).loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the song, reports its index in itemList to the listener, and streams it from the
     * start on the shared player, replacing whatever was playing.
     */
    private void playSong(RecyclerView.ViewHolder holder, int position, View view) {
        selectSong(songs.get(position));
        listener.onProgress(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
        downloadManager.requestSongs(songs.get(position));
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory =
                new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context.getApplicationContext(), downloadManager.buildUserAgent());

        com.google.android.exoplayer2.source.MediaSource mediaSource;
        // Order matters: ".m3u8" also contains ".m3u", so the HLS check must come before the
        // playlist check, or HLS links would go through extractStreamUrl.
        if (AppConfig.songUrl.contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(false)
                    .setExtractorFactory(new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory(4, false))
                    .createMediaSource(MediaItem.fromUri(Uri.parse(AppConfig.songUrl)));
        } else if (AppConfig.songUrl.contains(".m3u")) {
            // .m3u and .pls playlists are first resolved to a stream URL by
            // UrlParser.extractStreamUrl, then played as a progressive stream.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(AppConfig.songUrl))));
        } else if (AppConfig.songUrl.contains(".pls")) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(AppConfig.songUrl))));
        } else {
            // Any other URL is treated as a direct audio file.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(AppConfig.songUrl)));
        }
        // prepare must follow setMediaSource; playWhenReady then starts playback once enough is
        // buffered.
        AppConfig.mainPlayer.setMediaSource(mediaSource);
        AppConfig.mainPlayer.prepare();
        AppConfig.mainPlayer.setPlayWhenReady(true);
        // Both buttons get their default images back, then only pause and the spinner stay
        // visible. The player listener or togglePlayPause changes them later.
        Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(((RingtoneViewHolder) holder).pauseButton);
        Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(((RingtoneViewHolder) holder).playButton);
        ((RingtoneViewHolder) holder).playButton.setVisibility(View.GONE);
        ((RingtoneViewHolder) holder).pauseButton.setVisibility(View.VISIBLE);
        ((RingtoneViewHolder) holder).loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens when checkStoragePermission returns false. With a slot 9 provider
     * configured, the user goes through the warning and reward dialogs; otherwise downloadSong
     * runs at once.
     */
    private void onDownloadClicked(int position, View view) {
        timber.log.Timber.i("imageView_down");
        if (downloadManager.checkStoragePermission()) {
            timber.log.Timber.i("download2");
            String str2 = AdsManager.chooseAdProvider(9);
            if (!str2.equals("NOTHING") && !str2.equals("")) {
                showDownloadWarning(songs.get(position));
            } else {
                downloadManager.downloadSong(songs.get(position));
            }
        }

    }

    /**
     * Returns without an ad when no provider was chosen; otherwise showAd7 runs 1000 ms later.
     */
    private void showDelayedAd(String str) {
        if (str.equals("NOTHING") || str.equals(""))
            return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> showAd7(), 1000);
    }

    /**
     * The provider is chosen now but checked 2500 ms later. The interstitial therefore appears
     * about 3500 ms after this call, after the success toast posted at 1000 ms.
     */
    public void scheduleAdAfterDelay() {
        final String str3 = AdsManager.chooseAdProvider(7);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showDelayedAd(str3), 2500);
    }

    /**
     * Only "noti", "ring" and "alarm" start a download; any other value does nothing.
     */
    private void startDownload(String str) {

        switch (str) {
            case "noti":
            case "ring":
            case "alarm":
                new DownloadRingtoneTask(str).execute(AppConfig.songUrl);
                break;
        }
    }

    /**
     * Opens this app's entry on the modify-system-settings screen. FLAG_ACTIVITY_NEW_TASK lets the
     * intent start from a context that is not an activity.
     */
    private void openWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The permission is checked before downloading, so no file is fetched when it cannot be set;
     * saveAsRingtone checks again after the download.
     */
    private void setAsType(String option) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                openWriteSettings();
                return;
            }
        }
        startDownload(option);
    }

    /**
     * Each sheet row starts its type and then cancels the sheet. The notification and alarm
     * handlers below follow the same pattern.
     */
    private void onRingClick(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View v) {
        setAsType("ring");
        sheet.cancel();
    }

    private void onNotiClick(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View v) {
        setAsType("noti");
        sheet.cancel();
    }

    private void onAlarmClick(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View v) {
        setAsType("alarm");
        sheet.cancel();
    }

    /**
     * The system container R.id.design_bottom_sheet is made transparent so the layout's own
     * background shows. The three row ids must exist in layout_audio_setas, or wiring their
     * listeners fails.
     */
    private void showSetAsSheet() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_setas, null);
        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog =
                new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow()
                .findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
        LinearLayout llSetRing = bottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout llSetNoti = bottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout llSetAlarm = bottomSheetDialog.findViewById(R.id.ll_set_alarm);

        llSetRing.setOnClickListener(v -> onRingClick(bottomSheetDialog, v));
        llSetNoti.setOnClickListener(v -> onNotiClick(bottomSheetDialog, v));
        llSetAlarm.setOnClickListener(v -> onAlarmClick(bottomSheetDialog, v));
    }

    private void showAlarmSetToast() {
        Toast.makeText(context, R.string.alarm_tone_set_successfully, Toast.LENGTH_LONG).show();
    }

    private void showNotificationSetToast() {
        Toast.makeText(context, R.string.Notification_set_successfully, Toast.LENGTH_LONG).show();
    }

    private void showRingtoneSetToast() {
        Toast.makeText(context, R.string.ringtone_set_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Full-size dialog anchored at the bottom. The back button does not close it, but a touch
     * outside does. Yes leads to showRewardDialog for this song; No just closes the dialog.
     */
    public void showDownloadWarning(Song song) {
        Dialog warningDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            warningDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else warningDialog = new Dialog(context);

        // getWindow can return null, and then the size, animation and gravity settings are
        // skipped.
        Window window = warningDialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.windowAnimations = R.style.AnimationPopupStyle;
            window.setAttributes(wlp);
            window.setGravity(Gravity.BOTTOM);
        }

        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setCancelable(false);
        warningDialog.setCanceledOnTouchOutside(true);
        warningDialog.setContentView(R.layout.dialog_warning);

        final TextView tv_no = warningDialog.findViewById(R.id.btn_no);
        final TextView tv_ok = warningDialog.findViewById(R.id.btn_yes);
        tv_no.setOnClickListener(v -> dismissDialog(warningDialog, v));
        tv_ok.setOnClickListener(v -> onWarningYes(song, warningDialog, v));
        warningDialog.show();
    }

    private void onWarningYes(Song song, Dialog d, View v) {
        showRewardDialog(song);
        d.dismiss();
    }

    private Boolean isFavorite(int position) {
        // Looks songs up by id, so entries sharing an id share their favourite state.
        return dbHelper.isFavorite(songs.get(position).getId());
    }

    private void showAd7() {
        // Slot 7 is the same interstitial slot preloaded in the constructor.
        AdsManager.showInterstitialIfDue(context, 7);
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * order is the digit count minus one, and group picks the suffix. 999 has order 2 and prints
     * "999". 1500 has order 3 and group 1, so it prints 1500/10^3 as "1.5k". 2345678 gives order
     * 6, group 2 and "2.3M". Zero makes log10 negative infinity, so order falls below 3 and the
     * plain format prints "0".
     */
    public String formatCount(final Number count) {
        final char[] prefix = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};

        // Fractions are dropped here, so 1499.9 is formatted as 1499.
        long value = count.longValue();
        int order = (int) Math.floor(Math.log10(value));
        int group = (order / 3);

        if (order < 3 || group >= prefix.length) {
            return new DecimalFormat("#,##0").format(value);
        } else {
            return new DecimalFormat("#0.0").format(value / Math.pow(10, (group * 3))) + prefix[group];
        }
    }
    public void hideLoader(){
        // Does nothing when no progress row has been created yet, because the static bar is still
        // null.
        try{
            if(ProgressViewHolder.progressBar != null){
                ProgressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The reward type shown comes from the AdMob rewarded interstitial or from the IronSource
     * placement named "placementName"; any other provider leaves it null. For ADMOB,
     * AdsManager.rewardedInterstitialAd must be non-null. The reward amounts are read but not
     * used.
     */
    public void showRewardDialog(Song song) {

        String rewardType = null;
        String str3 = AdsManager.chooseAdProvider(9);

        if (str3.equals("ADMOB")) {
            RewardItem reward = AdsManager.rewardedInterstitialAd.getRewardItem();
            reward.getAmount();
            rewardType = reward.getType();
        } else if (str3.equals("IRON")) {
            String instanceId = "placementName";
            Placement placement = IronSource.getRewardedVideoPlacementInfo(instanceId);
            if (placement != null) {
                rewardType = placement.getRewardName();
                placement.getRewardAmount();
            }
        }
        AdDialogFragment dialogFragment = AdDialogFragment.newInstance(rewardType);
        dialogFragment.setListener(new AdDialogFragment.AdDialogListener() {
            @Override
            public void onConfirm() {
                // The rewarded ad is shown, with the song passed along, only after the user
                // confirms; cancelling does nothing.
                AdsManager.showRewardedAd(context, 9, song);
            }

            @Override
            public void onCancel() {
            }
        });
        // Needs the context to be an AppCompatActivity for its fragment manager.
        dialogFragment.show(((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager(), "FragmentAdDialog");
    }

    /**
     * The bar is held in a static field, so it refers to the most recently created progress row
     * and outlives that row's view.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("StaticFieldLeak")
        private static ProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }


    /**
     * Looks up each row view once, when the holder is created; the ids must exist in
     * layout_ringtone.
     */
    private static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        private TextView songNameView, categoryView, downloadCountView, viewCountView;
        RelativeLayout backgroundLayout;
        private ProgressBar loadingBar;
        public ImageView ringtoneButton, playButton, pauseButton;
        private ImageView favButton, downloadButton;
        LinearLayout bannerLayout;
        /**
         * The listener this row registered on the shared player, kept so that a rebind or recycle
         * can remove it.
         */
        Player.Listener playerListener;

        private RingtoneViewHolder(View view) {
            super(view);
            songNameView = view.findViewById(R.id.tv_songlist_name);
            categoryView = view.findViewById(R.id.tv_songlist_cat);
            downloadCountView = view.findViewById(R.id.total_downlod);
            backgroundLayout = view.findViewById(R.id.thiva);
            loadingBar = view.findViewById(R.id.progressbar_new);
            playButton = view.findViewById(R.id.play);
            pauseButton = view.findViewById(R.id.pause);
            viewCountView = view.findViewById(R.id.tv_songlist_vie);
            ringtoneButton = view.findViewById(R.id.ringtone);

            favButton = view.findViewById(R.id.imageView_fav_home);
            downloadButton = view.findViewById(R.id.imageView_down_home);
            bannerLayout = view.findViewById(R.id.rly_banner);

        }
    }
    /**
     * Fetches a URL into AppConfig.cacheFile in the background, then calls saveAsRingtone for
     * ringtoneType from onPostExecute. A progress dialog is shown in between. Result codes: "1"
     * downloaded, "2" file already present, "0" failed.
     */
    public class DownloadRingtoneTask extends BaseAsyncTask<String, String, String> {
        File downloadFile;
        InputStream input;
        OutputStream output;
        com.lmntrx.android.library.livin.missme.ProgressDialog progressDialog;
        final String ringtoneType;

        DownloadRingtoneTask(String ringtoneType) {
            this.ringtoneType = ringtoneType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            progressDialog = new com.lmntrx.android.library.livin.missme.ProgressDialog((Activity) context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @Override
        protected String doInBackground(String url0) {
            try {
                // AppConfig.cacheFile is read when this step runs, not when the task was created.
                // An existing file is reused without downloading and reported as "2".
                if (!SongActions.fileExists(String.valueOf(AppConfig.cacheFile))) {
                    timber.log.Timber.tag("ringtone_set_url URL").d("Url: %s", url0);
                    URL url = new URL(url0);
                    this.downloadFile = AppConfig.cacheFile;
                    // the app folder exists only once something was downloaded
                    downloadFile.getParentFile().mkdirs();

                    timber.log.Timber.tag("file URL").d("file: %s", this.downloadFile);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The length is used only for the percentage below.
                    int lenghtOfFile = connection.getContentLength();
                    timber.log.Timber.tag("Down").d("Lenght of file: %s", Integer.valueOf(lenghtOfFile));
                    input = new BufferedInputStream(url.openStream());
                    output = new FileOutputStream(this.downloadFile);
                    // Copies in 1024-byte chunks until read returns -1, then closes both streams
                    // and reports "1".
                    byte[] data = new byte[1024];
                    long total = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count != -1) {
                            total += count;
                            // Progress is the percentage of bytes read so far: 2048 of 4096 bytes
                            // publishes "50".
                            publishProgress("" + ((int) ((100 * total) / ((long) lenghtOfFile))));
                            output.write(data, 0, count);
                        } else {
                            output.flush();
                            output.close();
                            input.close();
                            return "1";
                        }
                    }
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed download closes its streams and leaves no partial file behind
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                // downloadFile is set only once a download begins, so an error before that, such
                // as a malformed URL, deletes nothing.
                if (downloadFile != null) downloadFile.delete();
            }
            return "0";
        }

        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Only "0" stops here; the progress dialog must still be dismissed on this path.
            if (result.equals("0")) {
                // the download failed: nothing is registered or set
                Toast.makeText(context, R.string.error_connect_net_tryagain, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            // Reached for "1" and "2", so a file already on disk is registered without a new
            // download.
            saveAsRingtone(this.ringtoneType);
            progressDialog.dismiss();

        }

    }
}
