/*
 * Lists ringtones in a RecyclerView: each row can preview its song on one shared ExoPlayer held in
 * AppConfig.mainPlayer, toggle a favorite stored through DatabaseHelper, download the song, or set
 * it as a tone, with banner, interstitial and rewarded ads placed around these actions. Binding a
 * row and tapping it both write the row's stream URL and target .mp3 file into AppConfig.songUrl
 * and AppConfig.cacheFile, and the play and set-as paths read them from there. Setting a tone runs
 * from the set-as sheet through applyRingtoneType, which on API 23 and later needs the
 * write-settings grant, to SetRingtoneTask. That task downloads the file unless it is already
 * cached, then calls saveAsRingtone to register it in MediaStore and make it the default ringtone,
 * notification or alarm sound. The context passed in must be an Activity, and an AppCompatActivity
 * for the reward dialog.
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

import timber.log.Timber;

/**
 * Rows come in two view types: song rows (songViewType, 1) and a loading row (progressViewType,
 * 0), picked by getItemViewType through isLastPosition. The item count is always the size of
 * songs.
 */
public class RingtoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The constructor sets songList and songs to the same list object, so a change made through
     * one shows in the other. findSongPosition searches songList, while binding and the click
     * handlers read songs.
     */
    private final ArrayList<Song> songList;
    private static final int songViewType = 1;
    private static final int progressViewType = 0;
    private ArrayList<Song> songs;
    private final DatabaseHelper favoriteDb;
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory bandwidthMeter;
    private final ProgressListener listener;
    DefaultTrackSelector trackSelector;
    com.lmntrx.android.library.livin.missme.ProgressDialog progressDialog;

    /**
     * Set in the constructor to <external storage root>/<app_name>. Every cache file made by
     * binding or selectSong lives directly in this folder.
     */
    File downloadFolder;
    File currentFile;

    private int pendingCount = 0;
    /**
     * Overwritten on every bind, so it names whichever row RecyclerView bound last, not the row
     * the user tapped.
     */
    public String currentSongName;

    private final SongActions downloadHelper;

    /**
     * context is cast to Activity for the progress dialog, so passing a plain Context throws
     * ClassCastException here.
     */
    public RingtoneListAdapter(Context context, ArrayList<Song> songs, ProgressListener listener) {
        this.songs = songs;
        this.context = context;
        this.songList = songs;
        this.listener = listener;
        favoriteDb = new DatabaseHelper(context);
        downloadHelper = new SongActions(context);

        progressDialog = new com.lmntrx.android.library.livin.missme.ProgressDialog((Activity) context);
        progressDialog.setMessage(context.getString(R.string.please_wait2));
        progressDialog.setCancelable(false);

        bandwidthMeter = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context.getApplicationContext(), bandwidthMeter);
        // Each new adapter builds a fresh player and stores it in the static AppConfig.mainPlayer,
        // replacing whatever player reference was there before. All row listeners and play
        // controls in this class use this one instance.
        AppConfig.mainPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).setTrackSelector(trackSelector).build();

        File rootDir = Environment.getExternalStorageDirectory();
        downloadFolder = new File(rootDir.getAbsolutePath() + "/" + context.getString(R.string.app_name));

        // An ad is preloaded only when chooseAdProvider returns something other than "NOTHING" or
        // an empty string. Id 7 is the same id later passed to showInterstitialIfDue, and id 9 the
        // one passed to showRewardedAd.
        String interstitialProvider = AdsManager.chooseAdProvider(7);
        Timber.tag("InterialAdShow").d(interstitialProvider);
        if (!interstitialProvider.equals("NOTHING") && !interstitialProvider.equals(""))
            AdsManager.preloadAd(context, 7);
        String rewardedProvider = AdsManager.chooseAdProvider(9);
        if (!rewardedProvider.equals("NOTHING") && !rewardedProvider.equals("")) {
            AdsManager.preloadRewardedAd(context, 9);
        }

    }

    /**
     * Any view type other than songViewType inflates the loading row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == songViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ringtone, parent, false);
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int pos) {
        // A song row is fully rebound on every call: icons, click listeners, the player listener,
        // the gradient and the play state are all reset, because a recycled holder still carries
        // the previous row's views and listeners.
        if (holder instanceof SongViewHolder) {
            // Asks the database on every bind, so the icon follows the stored state even after the
            // song has moved to another position.
            Boolean isFav = isFavorite(pos);
            Song song = (Song) songs.get(pos);
            // Banners go at positions 9, 18, 27 and so on, never at 0, and the position equal to
            // MainActivity.adCounter is skipped. For example, with adCounter 18, only 9, 27, 36
            // and so on get a banner.
            if (pos % 9 == 0 && pos != 0 && pos != MainActivity.adCounter)
                AdsManager.showBanner(((SongViewHolder) holder).bannerLayout, context, 2);
            ((SongViewHolder) holder).songProgressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.notification), PorterDuff.Mode.SRC_IN);

            // The title feeds both the row text and the cache file name. Further down, the view
            // and download counts are parsed from the thumbnail and album fields, which must hold
            // numeric strings because Double.parseDouble throws NumberFormatException otherwise;
            // "15300" is shown as "15.3k Views".
            String title = song.getName();

            // Remove suffix from URL
            String url = song.getUrl();
            // replace removes every "_Other" in the URL, not only the trailing one:
            // "x_Other/y_Other" becomes "x/y".
            if (url.endsWith("_Other")) {
                url = url.replace("_Other", "");
            }
            AppConfig.songUrl = url;

            // The cache file is named after the song title plus .mp3, so "Bell" maps to
            // <downloadFolder>/Bell.mp3. selectSong uses the same rule, so the two must change
            // together or play and set-as would look for different files.
            currentSongName = title;
            currentFile = new File(downloadFolder, title + ".mp3");
            AppConfig.cacheFile = currentFile;
            if (isFav)
                ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark));
            else
                ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark2));

            ((SongViewHolder) holder).favoriteIcon.setOnClickListener(view -> {
                // The position is read when the click happens, not when the row was bound, so the
                // toggle hits the song now in this row even after items shift. A true result from
                // toggleFavorite means the song is now a favorite: it shows ic_bookmark and the
                // "added" toast.
                if (favoriteDb.toggleFavorite(songs.get(holder.getAdapterPosition()))) {
                    ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark));

                    Toast.makeText(context, context.getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
                } else {
                    ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_bookmark2));

                    Toast.makeText(context, context.getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
                }
            });

            ((SongViewHolder) holder).songNameText.setText(song.getName());
            ((SongViewHolder) holder).categoryText.setText(song.getDuration());
            ((SongViewHolder) holder).viewsText.setText(formatCount(Double.parseDouble(song.getThumbnail())) + " Views");
            ((SongViewHolder) holder).totalDownloadsText.setText(formatCount(Double.parseDouble(song.getAlbum())));

            ((SongViewHolder) holder).ringtoneButton.setOnClickListener(view -> onSetAsClicked(song, view));

            // one listener per holder: the one from its previous bind goes before the new one comes
            if (((SongViewHolder) holder).playerListener != null)
                AppConfig.mainPlayer.removeListener(((SongViewHolder) holder).playerListener);
            ((SongViewHolder) holder).playerListener = new Player.Listener() {
                // Every row's listener hears the one shared player. An error therefore stops
                // playback and hides this row's spinner whether or not this row started the song.
                @Override
                public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                    AppConfig.mainPlayer.setPlayWhenReady(false);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                }

                // The remaining callbacks either forward to the interface's default method or do
                // nothing. Only onPlayerError and onPlaybackStateChanged touch this row's views.
                @Override
                public void onEvents(Player player, Player.Events events) {
                    Player.Listener.super.onEvents(player, events);
                }

                // When playback ends, every bound row returns to the idle look, not just the one
                // that played: play icon shown, pause icon and spinner hidden, both icons tinted
                // with the background color in either theme.
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // 4: playback ended
                    if (playbackState == Player.STATE_ENDED) {
                        if (AppConfig.isDarkMode) {
                            ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                            ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                        } else {
                            ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                            ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                        }

                        ((SongViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
                        ((SongViewHolder) holder).pauseIcon.setVisibility(View.GONE);
                        ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata) {
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    Player.Listener.super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void onSkipSilenceEnabledChanged(boolean audioSessionId) {
                    Player.Listener.super.onSkipSilenceEnabledChanged(audioSessionId);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                    Player.Listener.super.onVideoSizeChanged(videoSize);
                }

                @Override
                public void onDeviceVolumeChanged(int repeatMode, boolean shuffleModeEnabled) {
                    Player.Listener.super.onDeviceVolumeChanged(repeatMode, shuffleModeEnabled);
                }

                @Override
                public void onStaticMetadataChanged(List<com.google.android.exoplayer2.metadata.Metadata> metadata) {

                }

                @Override
                public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {

                }

                @Override
                public void onRenderedFirstFrame() {
                    Player.Listener.super.onRenderedFirstFrame();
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
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                    Player.Listener.super.onMediaItemTransition(mediaItem, reason);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean playWhenReady) {

                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                }

                @Override
                public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
                    Player.Listener.super.onDeviceInfoChanged(deviceInfo);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onIsPlayingChanged(boolean shuffleModeEnabled) {
                    Player.Listener.super.onIsPlayingChanged(shuffleModeEnabled);
                }

                @Override
                public void onPositionDiscontinuity(int repeatMode) {
                    Player.Listener.super.onPositionDiscontinuity(repeatMode);
                }

                @Override
                public void onSeekProcessed() {
                    Player.Listener.super.onSeekProcessed();
                }

                @Override
                public void onRepeatModeChanged(int state) {

                }

                @Override
                public void onAvailableCommandsChanged(Player.Commands events) {
                    Player.Listener.super.onAvailableCommandsChanged(events);
                }

                @Override
                public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }
            };
            // This pairs with removeListener in onViewRecycled. Without both, listeners of rows
            // that left the screen would keep changing views that now belong to other songs.
            AppConfig.mainPlayer.addListener(((SongViewHolder) holder).playerListener);

            ((SongViewHolder) holder).pauseIcon.setOnClickListener(view -> {
                // Toggles the shared player rather than this row's song, so if another row is
                // playing, tapping here pauses that one. Picasso loads into the pause view itself,
                // so the same view switches between the play and pause images.
                if (AppConfig.mainPlayer.getPlayWhenReady()) {
                    AppConfig.mainPlayer.setPlayWhenReady(false);
                    Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(((SongViewHolder) holder).pauseIcon);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                } else {
                    AppConfig.mainPlayer.setPlayWhenReady(true);
                    Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(((SongViewHolder) holder).pauseIcon);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
                }
            });

            ((SongViewHolder) holder).playIcon.setOnClickListener(view -> {
                // pos is fixed when the row is bound, while findSongPosition uses the holder's
                // current adapter position. selectSong must run first because the source below is
                // built from AppConfig.songUrl, which selectSong sets.
                selectSong(songs.get(pos));
                // The listener receives the tapped song's index in songList, or 0 when the id is
                // not found.
                listener.onProgress(findSongPosition(songs.get(holder.getAdapterPosition()).getId()));

                downloadHelper.requestSongs(songs.get(pos));

                // The user agent from SongActions is sent with every request this data source
                // makes.
                com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context.getApplicationContext(), downloadHelper.buildUserAgent());

                // The media URI is whatever UrlParser.extractStreamUrl returns for the stored URL,
                // not the stored URL itself.
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(AppConfig.songUrl)));

                com.google.android.exoplayer2.source.MediaSource source;
                // ".m3u8" is tested before ".m3u" because every .m3u8 URL also contains ".m3u";
                // swapping the two tests would send HLS playlists to the progressive source.
                // contains matches anywhere in the URL, including a query string.
                if (AppConfig.songUrl.contains(".m3u8")) {
                    // With chunkless preparation turned off, preparing an HLS stream loads media
                    // segments to learn its tracks instead of relying on the playlist alone.
                    source = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(false).setExtractorFactory(new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory(4, false)).createMediaSource(mediaItem);
                } else if (AppConfig.songUrl.contains(".m3u")) {

                    // Plain .m3u and .pls URLs get the same progressive source as any other URL,
                    // built from a second MediaItem of the same extracted address.
                    MediaItem mediaItems = MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(AppConfig.songUrl)));
                    source = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItems);

                } else if (AppConfig.songUrl.contains(".pls")) {

                    MediaItem mediaItems = MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(AppConfig.songUrl)));
                    source = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItems);

                } else {
                    source = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItem);
                }
                // The order matters: the source is set, prepare starts loading it, and
                // setPlayWhenReady(true) starts playback once enough is buffered. Replacing the
                // source also stops whatever another row was playing.
                AppConfig.mainPlayer.setMediaSource(source);
                AppConfig.mainPlayer.prepare();
                AppConfig.mainPlayer.setPlayWhenReady(true);
                // Only this row switches to the playing look. Other visible rows keep their icons
                // until they are rebound or the player reports that playback ended.
                Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(((SongViewHolder) holder).pauseIcon);
                Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(((SongViewHolder) holder).playIcon);

                ((SongViewHolder) holder).playIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
            });

            ((SongViewHolder) holder).downloadIcon.setOnClickListener(view -> {

                Timber.i("imageView_down");
                // Without storage permission the tap does nothing in this handler.
                if (downloadHelper.checkStoragePermission()) {
                    Timber.i("download2");
                    // With no rewarded provider, the song downloads at once. Otherwise the warning
                    // dialog opens first and downloadSong is not called here; its yes button leads
                    // to showRewardDialog.
                    String rewardedProvider = AdsManager.chooseAdProvider(9);
                    if (rewardedProvider.equals("NOTHING") || rewardedProvider.equals("")) {

                        downloadHelper.downloadSong(songs.get(pos));
                    } else {
                        showDownloadWarning(songs.get(pos));
                    }
                }

            });

            // The loop gives colorValue = pos % 20 + 1: pos 0 gives 1, pos 19 gives 20, pos 20
            // gives 1 again, and pos 45 gives 6. It runs pos times on every bind.
            int colorValue = 1;
            for (int i = 1; i < pos + 1; i++) {
                colorValue++;
                if (colorValue > 20) colorValue = 1;
            }
            // Values 1 to 10 use gradient_1 to gradient_10, and values 11 to 20 use gradient_20
            // down to gradient_11, so the palette runs forward and then back every 20 rows.
            switch (colorValue) {
                case 1:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_1));
                    break;
                case 2:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_2));
                    break;
                case 3:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_3));
                    break;
                case 4:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_4));
                    break;
                case 5:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_5));
                    break;
                case 6:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_6));
                    break;
                case 7:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_7));
                    break;
                case 8:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_8));
                    break;
                case 9:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_9));
                    break;
                case 10:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_10));
                    break;
                case 11:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_20));
                    break;
                case 12:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_19));
                    break;
                case 13:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_18));
                    break;
                case 14:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_17));
                    break;
                case 15:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_16));
                    break;
                case 16:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_15));
                    break;
                case 17:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_14));
                    break;
                case 18:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_13));
                    break;
                case 19:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_12));
                    break;
                case 20:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.gradient_11));
                    break;
            }
            // A row shows the playing look only when the player is set to play and the entry at
            // AppConfig.playingIndex in AppConfig.playingList has this song's id. Because of &&,
            // the list is read only while the player is set to play.
            if (AppConfig.mainPlayer.getPlayWhenReady() && AppConfig.playingList.get(AppConfig.playingIndex).getId().equals(song.getId())) {
                ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.white)));
                ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.white)));
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).playIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.VISIBLE);
            } else {
                ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context, R.color.background)));
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
            }
        } else if (getItemCount() == 1) {
            // ProgressViewHolder.progressBar is static, so this hides the spinner of the most
            // recently created loading row. It runs only when a non-song row is bound while the
            // list reports exactly one item.
            ProgressViewHolder.progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Picks the suffix from the digit count: floor(log10) is one less than the number of digits,
     * and dividing it by 3 gives the suffix index. For 1500000, log10 is about 6.18, so value is
     * 6, base is 2, and 1500000 / 10^6 = 1.5, giving "1.5M". For 999, value is 2, which is below
     * 3, so it prints "999". longValue drops any fraction first.
     */
    public String formatCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // For 0, log10 is negative infinity and the int cast turns it into Integer.MIN_VALUE, so
        // the value >= 3 test fails and "0" is printed. A negative number gives NaN, which casts
        // to 0, so -1200 prints as "-1,200".
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;

        // A long never exceeds about 9.2e18, so value is at most 18 and base at most 6, which
        // keeps the index inside suffix.
        if (value >= 3 && base < suffix.length) {
            // One decimal place is kept: 12360 / 1000 = 12.36, which prints as "12.4k".
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * Shows the ad one second later on the main thread, and only when provider is neither
     * "NOTHING" nor empty.
     */
    private void showInterstitialAfterDelay(String provider) {
        if (!provider.equals("NOTHING") && !provider.equals(""))
            new Handler(Looper.getMainLooper()).postDelayed(this::showInterstitialAd, 1000);
    }

    /**
     * A linear search by id. It returns 0 when no song matches, the same value as a match at the
     * first index.
     */
    private int findSongPosition(String songId) {
        int position = 0;
        for (int i = 0; i < songList.size(); i++) {
            if (songId.equals(songList.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * On API 23 and later without the write-settings grant, only the system screen opens and no
     * tone is set; the user must come back and choose the type again. Earlier versions go straight
     * to setRingtoneOfType.
     */
    private void applyRingtoneType(String type) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                requestWriteSettings();
            } else {
                setRingtoneOfType(type);
            }
        } else {
            setRingtoneOfType(type);
        }
    }

    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The package: URI opens the settings page for this app. FLAG_ACTIVITY_NEW_TASK lets
            // startActivity run from a Context that is not an Activity.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * When it returns false on API 23 and later, it has also opened the settings page, so every
     * caller that gets false has sent the user there.
     */
    private boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                requestWriteSettings();
            }
            return false;
        }
        // below API 23 the permission is granted at install
        return true;
    }

    /**
     * Play and set-as read AppConfig.songUrl and AppConfig.cacheFile, which every bound row
     * overwrites: point them at the tapped row's song.
     */
    private void selectSong(Song song) {
        String url = song.getUrl();
        // Same suffix handling as in onBindViewHolder. Both places must stay in step or the same
        // song would be fetched from two different URLs.
        if (url.endsWith("_Other")) {
            url = url.replace("_Other", "");
        }
        AppConfig.songUrl = url;
        AppConfig.cacheFile = new File(downloadFolder, song.getName() + ".mp3");
    }

    /**
     * Points the shared URL and file at this song before the sheet opens, because the sheet's
     * buttons act on AppConfig state rather than on a song passed to them. Both API branches show
     * the same sheet, and any exception is dropped, leaving no sheet and no message.
     */
    private void onSetAsClicked(Song song, View view) {
        selectSong(song);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                showSetAsSheet();
            } else {
                showSetAsSheet();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * "alarm", "ring" and "noti" are the keys that setRingtoneOfType and saveAsRingtone match on.
     * Each of these three handlers starts its action and then closes the sheet.
     */
    private void onAlarmClicked(final com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog, View view) {
        applyRingtoneType("alarm");
        mBottomSheetDialog.cancel();
    }

    private void onRingClicked(final com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog, View view) {
        applyRingtoneType("ring");
        mBottomSheetDialog.cancel();
    }

    private void onNotificationClicked(final com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog, View view) {
        applyRingtoneType("noti");
        mBottomSheetDialog.cancel();
    }

    private void showSetAsSheet() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_audio_setas, null);
        final com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(dialogView);
        // The sheet container is made transparent, so only the inflated layout's own background
        // shows.
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
        LinearLayout setRingLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout setNotiLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout setAlamLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        setRingLayout.setOnClickListener(view -> onRingClicked(mBottomSheetDialog, view));

        setNotiLayout.setOnClickListener(view -> onNotificationClicked(mBottomSheetDialog, view));

        setAlamLayout.setOnClickListener(view -> onAlarmClicked(mBottomSheetDialog, view));
    }

    /**
     * Registers AppConfig.cacheFile with MediaStore and makes it the default tone of the given
     * type. It returns false when reading metadata or inserting fails, or, on Android Q and later,
     * when copying fails. It returns true once the entry exists, even when the default could not
     * be changed because the write-settings grant was missing.
     */
    public boolean saveAsRingtone(String type) {
        Uri newUri;
        OutputStream out;
        ContentResolver resolver;

        try {
            Timber.tag("OUT").d(String.valueOf(AppConfig.cacheFile));
            // These three AppConfig flags become IS_RINGTONE, IS_NOTIFICATION and IS_ALARM below,
            // so for a known type exactly one of them is true. For any other string they keep the
            // values left by the previous call.
            switch (type) {
                case "ring":
                    AppConfig.reviewShown = true;
                    AppConfig.reviewDone = false;
                    AppConfig.reviewPending = false;
                    break;
                case "noti":
                    AppConfig.reviewShown = false;
                    AppConfig.reviewDone = true;
                    AppConfig.reviewPending = false;
                    break;
                case "alarm":
                    AppConfig.reviewShown = false;
                    AppConfig.reviewDone = false;
                    AppConfig.reviewPending = true;
                    break;
            }

            // setDataSource opens the file, so an unreadable path throws here and the method
            // returns false before anything is inserted. The duration is read and discarded; only
            // the artist is kept, and it is stored only on Android R and later.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(AppConfig.cacheFile.getAbsolutePath());

            String name = AppConfig.cacheFile.getName();
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            mediaMetadataRetriever.release();
            ContentValues values = new ContentValues();
            // TITLE is the file name including its extension, for example "Bell.mp3".
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.SIZE, AppConfig.cacheFile.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                values.put(MediaStore.MediaColumns.ARTIST, artist);
            }

            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, AppConfig.reviewShown);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, AppConfig.reviewDone);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, AppConfig.reviewPending);

            resolver = context.getContentResolver();
            // From Android Q on, the row is inserted without a file path and its bytes are copied
            // in afterwards. Before Q, the DATA column points MediaStore at the existing file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                newUri = resolver.insert(uri, values);
            } else {
                values.put(MediaStore.MediaColumns.DATA, AppConfig.cacheFile.getAbsolutePath());
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Deleting any row that already holds this path keeps repeated set-as calls from
                // piling up entries for the same file. newUri comes from the first insert; the
                // second insert, into getContentUriForPath's collection, is not used further.
                resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{AppConfig.cacheFile.getAbsolutePath()});
                newUri = resolver.insert(uri, values);
                resolver.insert(MediaStore.Audio.Media.getContentUriForPath(AppConfig.cacheFile.getAbsolutePath()), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // From Android Q on, the file's bytes are copied into the new MediaStore entry
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                out = resolver.openOutputStream(newUri);
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(AppConfig.cacheFile))) {
                    // The whole file is read into one array sized from its length, so memory use
                    // equals the file size and the int cast limits it to files under 2 GB.
                    int size = (int) AppConfig.cacheFile.length();
                    byte[] bytes = new byte[size];
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    out.write(bytes);
                    out.close();
                    out.flush();

                } catch (IOException e) {
                    return false;
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // Opened once more and closed again; failures here are ignored. Append mode ("wa")
            // keeps the copied bytes, which "w" may truncate
            try {
                out = resolver.openOutputStream(newUri, "wa");
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }

        // Each type changes its default through RingtoneManager only with the write-settings
        // grant, and the success toast is posted one second later on the main thread. Failures
        // show a toast and do not change the return value.
        try {
            switch (type) {
                case "ring":
                    try {
                        if (hasWriteSettingsPermission()) {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showRingtoneSetToast, 1000);
                            Timber.tag("ringtoon").d(String.valueOf(newUri));
                        } else {
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_ringtone, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "noti":
                    try {
                        if (hasWriteSettingsPermission()) {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showNotificationSetToast, 1000);
                            Timber.tag("sms").d(String.valueOf(newUri));
                        } else {
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_notification_sound, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "alarm":
                    try {
                        if (hasWriteSettingsPermission()) {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showAlarmSetToast, 1000);
                            Timber.tag("alarm").d(String.valueOf(newUri));
                        } else {
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_alarm_tone, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Reached for every type, including unknown ones and after a missing grant or a failed
            // set, so an interstitial is scheduled after each registered tone.
            scheduleInterstitialAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Position songs.size() maps to the loading row; every other position is a song row.
        return (isLastPosition(pos)) ? progressViewType : songViewType;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list shifts.
        return position;
    }

    public boolean isLastPosition(int pos) {
        return (pos == songs.size());
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaches the holder's player listener when its view is recycled, so off-screen rows stop
        // reacting to the shared player.
        if (holder instanceof SongViewHolder && ((SongViewHolder) holder).playerListener != null)
            AppConfig.mainPlayer.removeListener(((SongViewHolder) holder).playerListener);
    }

    /**
     * Opens a full-screen, bottom-aligned dialog with a transparent background and the popup
     * animation, asking before the rewarded-ad path to a download.
     */
    public void showDownloadWarning(Song song) {
        final Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(context);
        }

        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.windowAnimations = R.style.AnimationPopupStyle;
            window.setAttributes(wlp);
            window.setGravity(Gravity.BOTTOM);
        }

        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_warning);

        TextView textView_cancel = (TextView) dialog.findViewById(R.id.btn_no);
        TextView textView_ok = (TextView) dialog.findViewById(R.id.btn_yes);
        textView_cancel.setOnClickListener(view -> dialog.dismiss());
        // Yes opens the reward dialog for this song and then closes the warning; no only closes
        // it.
        textView_ok.setOnClickListener(view -> {
            // Show Reward ..
            showRewardDialog(song);
            dialog.dismiss();

        });
        dialog.show();
    }

    /**
     * Looks the song up by id, so the result does not depend on where the song sits in the list.
     */
    private Boolean isFavorite(int pos) {
        return favoriteDb.isFavorite(songs.get(pos).getId());

    }

    /**
     * The progress bar is static and stays null until a loading row has been created. Any
     * exception is printed and dropped.
     */
    public void hideLoading() {
        try {

            if (ProgressViewHolder.progressBar != null) {

                ProgressViewHolder.progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //#########################################  V I E W  /  H O L D E R   C L A S S   ######################################################################################

    private static class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView songNameText, categoryText, viewsText, totalDownloadsText;
        public ImageView playIcon, pauseIcon, ringtoneButton;
        private ImageView favoriteIcon, downloadIcon;
        private ProgressBar songProgressBar;
        LinearLayout bannerLayout;
        RelativeLayout gradientBackground;
        /**
         * The listener this holder currently has registered on AppConfig.mainPlayer, or null
         * before its first bind. onBindViewHolder and onViewRecycled use it to remove the old
         * registration.
         */
        Player.Listener playerListener;

        private SongViewHolder(View itemView) {
            super(itemView);
            songNameText = itemView.findViewById(R.id.tv_songlist_name);
            categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            totalDownloadsText = itemView.findViewById(R.id.total_downlod);
            gradientBackground = itemView.findViewById(R.id.thiva);
            songProgressBar = itemView.findViewById(R.id.progressbar_new);
            playIcon = itemView.findViewById(R.id.play);
            pauseIcon = itemView.findViewById(R.id.pause);
            viewsText = itemView.findViewById(R.id.tv_songlist_vie);
            ringtoneButton = itemView.findViewById(R.id.ringtone);
            favoriteIcon = itemView.findViewById(R.id.imageView_fav_home);
            downloadIcon = itemView.findViewById(R.id.imageView_down_home);
            bannerLayout = itemView.findViewById(R.id.rly_banner);
        }
    }

    /**
     * progressBar is static: each new loading row overwrites it, and onBindViewHolder and
     * hideLoading reach the bar through this field rather than through a holder instance.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("StaticFieldLeak")
        private static ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The reward type shown in AdDialogFragment comes from the active provider. "ADMOB" reads it
     * from AdsManager.rewardedInterstitialAd, and "IRON" from the IronSource placement named
     * "placementName". For any other provider, or a missing placement, it stays null. Reward
     * amounts are read and discarded.
     */
    public void showRewardDialog(final Song media) {
        String rewardedProvider = AdsManager.chooseAdProvider(9);
        String rewardType = null;
        if (rewardedProvider.equals("ADMOB")) {
            RewardItem rewardItem = AdsManager.rewardedInterstitialAd.getRewardItem();
            rewardItem.getAmount();
            rewardType = rewardItem.getType();
        } else if (rewardedProvider.equals("IRON")) {
            Placement rewardedVideoPlacementInfo = IronSource.getRewardedVideoPlacementInfo("placementName");
            if (rewardedVideoPlacementInfo != null) {
                rewardType = rewardedVideoPlacementInfo.getRewardName();
                rewardedVideoPlacementInfo.getRewardAmount();
            }
        }
        AdDialogFragment rewardDialogFragment = AdDialogFragment.newInstance(rewardType);
        // Confirm passes the song to AdsManager.showRewardedAd under id 9; cancel does nothing.
        rewardDialogFragment.setListener(new AdDialogFragment.AdDialogListener() {
            @Override
            public void onConfirm() {
                AdsManager.showRewardedAd(context, 9, media);
            }

            @Override
            public void onCancel() {

            }
        });


        // context must be an AppCompatActivity here, or the cast throws ClassCastException.
        androidx.fragment.app.FragmentManager fm = ((androidx.appcompat.app.AppCompatActivity) context).getSupportFragmentManager();
        rewardDialogFragment.show(fm, "FragmentAdDialog");
    }

    /**
     * The provider is picked now but checked 2.5 s later, and showInterstitialAfterDelay waits
     * another 1 s, so the ad comes about 3.5 s after this call.
     */
    public void scheduleInterstitialAd() {
        final String interstitialProvider = AdsManager.chooseAdProvider(7);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showInterstitialAfterDelay(interstitialProvider), 2500);
    }

    private void showInterstitialAd() {
        // Id 7 matches the interstitial id preloaded in the constructor.
        AdsManager.showInterstitialIfDue(context, 7);
    }

    /**
     * The three toast methods below are posted one second after saveAsRingtone changes a default
     * tone.
     */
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
     * Only "ring", "noti" and "alarm" start a task; any other string does nothing. The type goes
     * to the task's constructor, and the URL goes to execute, which delivers it to doInBackground.
     */
    private void setRingtoneOfType(String type) {
        switch (type) {
            case "ring":
            case "noti":
            case "alarm":

                RingtoneListAdapter.SetRingtoneTask ringtoneTask = new RingtoneListAdapter.SetRingtoneTask(type);
                ringtoneTask.execute(AppConfig.songUrl);
                break;
        }
    }

    // ############################  SetRing Tone ASYNC  ########################################

    public class SetRingtoneTask extends BaseAsyncTask<String, String, String> {
        com.lmntrx.android.library.livin.missme.ProgressDialog taskProgressDialog;
        File downloadFile;
        InputStream inputStream;
        OutputStream outputStream;
        /**
         * Holds the type string that setRingtoneOfType passes in ("ring", "noti" or "alarm").
         * onPostExecute hands it to saveAsRingtone as the type; the URL arrives separately through
         * doInBackground.
         */
        final String songUrl;

        SetRingtoneTask(String songUrl) {
            this.songUrl = songUrl;
        }

        /**
         * Shown on the Activity before the background work starts and dismissed in onPostExecute
         * for every result, so the screen stays blocked for the whole download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskProgressDialog = new com.lmntrx.android.library.livin.missme.ProgressDialog((Activity) context);
            taskProgressDialog.setMessage("Please Wait...");
            taskProgressDialog.setCancelable(false);
            taskProgressDialog.show();
        }

        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected String doInBackground(String songUrl) {
            int count;
            try {

                // An existing cache file skips the network entirely, so a song downloaded once is
                // reused for every later set-as.
                if (!SongActions.fileExists(String.valueOf(AppConfig.cacheFile))) {

                    Timber.tag("ringtone_set_url URL").d("Url: %s", songUrl);
                    URL url = new URL(songUrl);
                    downloadFile = AppConfig.cacheFile;
                    // the app folder exists only once something was downloaded
                    downloadFile.getParentFile().mkdirs();
                    Timber.tag("file URL").d("file: %s", downloadFile);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // The content length drives the percentage: for 512000 bytes, after 256000
                    // have been read, "50" is published. A length of 0 makes the long division
                    // throw ArithmeticException, which the catch below handles as a failed
                    // download; a length of -1 gives negative percentages.
                    int lenghtOfFile = connection.getContentLength();
                    Timber.tag("Down").d("Lenght of file: %s", lenghtOfFile);

                    inputStream = new BufferedInputStream(url.openStream());
                    outputStream = new FileOutputStream(downloadFile);

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] data = new byte[1024];
                    long total = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) (total * 100 / lenghtOfFile));
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed download closes its streams and leaves no partial file behind
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException ignored) {
                }
                if (downloadFile != null) downloadFile.delete();
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("0")) {
                // the download failed: nothing is registered or set
                Toast.makeText(context, R.string.error_connect_net_tryagain, Toast.LENGTH_LONG).show();
                taskProgressDialog.dismiss();
                return;
            }
            // Results "1" and "2" both go on to register the file. saveAsRingtone's return value
            // is not used here.
            saveAsRingtone(songUrl);
            taskProgressDialog.dismiss();
        }
    }

}
