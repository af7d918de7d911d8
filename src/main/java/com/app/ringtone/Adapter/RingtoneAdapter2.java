/*
 * Lists downloaded songs in a RecyclerView and lets each row preview the file, share or delete it,
 * or set it as the ringtone, notification or alarm sound. The constructor builds one ExoPlayer and
 * stores it in AppConfig.previewPlayer. Every row's play button, pause button and state listener
 * then work on that player, so the adapter must be constructed before any row is bound. The
 * options button leads through a popup menu to sharing, or to a confirm dialog that deletes the
 * file and its MediaStore rows. The set-as button opens a bottom sheet whose choices go through
 * applyAsSound, which registers the file in MediaStore with one of three AppConfig flags set and
 * then hands the new Uri to RingtoneManager.
 */
package com.app.ringtone.Adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Item.DownloadedSong;
import com.app.ringtone.Listener.ProgressListener;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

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
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated from layout_ringtone_download. items and itemList name the same list object,
 * so a removal made through items in deleteFile is also seen through itemList.
 */
public class RingtoneAdapter2 extends RecyclerView.Adapter<RingtoneAdapter2.RingtoneViewHolder> {
    /**
     * Created in the constructor from bandwidthMeter and passed to the player builder.
     */
    DefaultTrackSelector trackSelector;
    /**
     * Holds an AdaptiveTrackSelection.Factory, built once in the constructor and handed to
     * trackSelector.
     */
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory bandwidthMeter;
    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ringtone_download, parent, false);
        return new RingtoneViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RingtoneViewHolder holder, int position) {
        // The click lambdas below capture this song's path, so a row rebound to another song gets
        // new lambdas with the new path.
        DownloadedSong song = items.get(position);
        holder.nameView.setText(song.getName());
        holder.categoryView.setText(song.getCategory());
        // posString is the file path, which startPlayback treats as the URL to play, not the song
        // id.
        String posString = song.getPath();

        // Each holder keeps one listener on the shared player: the one from its previous bind is
        // removed before the new one is added. When the reported state equals 4, that row's play
        // button comes back.
        if (holder.playerListener != null) AppConfig.previewPlayer.removeListener(holder.playerListener);
        // Only onPlayerError and onPlaybackStateChanged act; the other overrides are empty. Each
        // bound row registers its own listener on the one player, so an ended preview resets the
        // buttons of every bound row, not only the row that played.
        holder.playerListener = new Player.Listener() {
            @Override
            public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {

            }

            @Override
            public void onEvents(Player player, Player.Events events) {

            }

            @Override
            public void onDeviceVolumeChanged(int audioSessionId, boolean volumeMuted) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {

            }

            @Override
            public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean isLoading) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onIsPlayingChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean isPlaying) {

            }

            @Override
            public void onStaticMetadataChanged(List<com.google.android.exoplayer2.metadata.Metadata> metadataList) {

            }

            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                // On an error the player stops wanting to play, but the row's buttons are left as
                // they are, so the pause button can stay visible.
                AppConfig.previewPlayer.setPlayWhenReady(false);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands events) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // No other playback state touches the buttons here.
                if (playbackState == Player.STATE_ENDED){
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.pauseButton.setVisibility(View.GONE);

                }

            }

            @Override
            public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata error) {

            }
        };
        // Adding only after the removal above keeps at most one listener per holder on the player.
        AppConfig.previewPlayer.addListener(holder.playerListener);
        // The pause button toggles the current preview, while the play button loads this row's
        // file from the start.
        holder.pauseButton.setOnClickListener((view -> togglePlayback(holder, view)));
        holder.playButton.setOnClickListener((view -> startPlayback(holder, posString, view)));

        // isPlaying is read at bind time only. Later changes reach the row through the listener
        // above or through the click handlers.
        boolean isPlaying = AppConfig.previewPlayer.isPlaying();
        // This compares the id of the download at AppConfig.genreIndex with the song's id. The single
        // & evaluates both sides, so the lookup runs even when nothing is playing.
        boolean isSelectedSong = AppConfig.genreList.get(AppConfig.genreIndex).getId().equals(song.getId());

        // Example: genreList.get(genreIndex) has this song's id and the player is playing, so
        // pause shows; the same song with playback paused shows play.
        if (isSelectedSong & isPlaying) {
            holder.playButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.VISIBLE);

        }
        else{
            holder.pauseButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        }


        // Both handlers read getAdapterPosition at click time, so they act on the row's position
        // as it is after inserts or removals.
        holder.ringtoneButton.setOnClickListener((view -> onSetAsClick(holder, view)));
        holder.optionButton.setOnClickListener((view -> onOptionsClick(holder, view)));


    }

    @Override
    public int getItemCount() {
        // Counts items, which deleteFile shrinks as files are removed.
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the slot, not the song.
        return position;
    }

    @Override
    public void onViewRecycled(RingtoneViewHolder holder) {
        // Detaching here stops the player from changing a recycled holder's buttons until the
        // holder is bound again and gets a new listener.
        if (holder.playerListener != null) AppConfig.previewPlayer.removeListener(holder.playerListener);
    }

    /**
     * Caches the row's views and the player listener registered for it, so onBindViewHolder can
     * remove the old listener before it adds a new one.
     */
    class RingtoneViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, categoryView;
        public  ImageView playButton, pauseButton;
        public ImageView optionButton, ringtoneButton;
        RelativeLayout container;
        /**
         * Null until the first bind; onBindViewHolder replaces it and onViewRecycled detaches it.
         */
        Player.Listener playerListener;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            nameView =  itemView.findViewById(R.id.tv_songlist_name);
            categoryView =  itemView.findViewById(R.id.tv_songlist_cat);
            container =  itemView.findViewById(R.id.thiva);

            playButton =  itemView.findViewById(R.id.play);
            pauseButton =  itemView.findViewById(R.id.pause);
            optionButton =  itemView.findViewById(R.id.iv_option);
            ringtoneButton =  itemView.findViewById(R.id.ringtone);
        }
    }


    private ArrayList<DownloadedSong> items, itemList;
    private Context context;
    private ProgressListener listener;
    private String category;

    /**
     * Each construction builds a new player and assigns it to AppConfig.previewPlayer. The player
     * and the track selector are given the application context, not the context passed in.
     */
    public RingtoneAdapter2(Context context, ArrayList<DownloadedSong> items, ProgressListener listener, String category) {
        this.items = items;
        this.itemList = items;

        this.context = context;
        this.category = category;

        this.listener = listener;
        bandwidthMeter = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context.getApplicationContext(), bandwidthMeter);
        AppConfig.previewPlayer=new SimpleExoPlayer.Builder(context.getApplicationContext()).setTrackSelector(trackSelector).build();

    }

    /**
     * Does a linear search by song id through itemList. Example: with ids a, b, c, the id "c"
     * returns 2, while "z" is not found and returns 0, the same result as a match at index 0.
     */
    private int indexOfSong(String posString) {
        int songIndex = 0;
        for (int i = 0; i < itemList.size(); i++)
            if (posString.equals(itemList.get(i).getId()))
                return songIndex = i;

        return songIndex;
    }



    private void onSetAsClick(RingtoneViewHolder holder, View view) {
        // showSetAsDialog receives the adapter position read at click time, which indexes items.
        showSetAsDialog(holder.getAdapterPosition());
    }
    private void onOptionsClick(RingtoneViewHolder holder, View view) {
        showPopupMenu(holder.optionButton, holder.getAdapterPosition());
    }

    /**
     * Only flips playWhenReady and swaps the image drawn in pauseButton; which button is visible
     * does not change. Example: while playing, a tap pauses and shows the play image inside the
     * pause button.
     */
    private static void togglePlayback(RingtoneViewHolder holder, View view) {

        if (AppConfig.previewPlayer.isPlaying()) {
            AppConfig.previewPlayer.setPlayWhenReady(false);
            Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(holder.pauseButton);
        } else {
            AppConfig.previewPlayer.setPlayWhenReady(true);
            Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(holder.pauseButton);


        }
    }

    private void startPlayback(RingtoneViewHolder holder, String posString, View view) {
        // Reports the clicked song's index in itemList to the ProgressListener before playback
        // starts.
        listener.onProgress(indexOfSong(items.get(holder.getAdapterPosition()).getId()));
        String url =posString;
        // Only paths ending in the marker are changed, and replace then removes every occurrence.
        // Example: "/sdcard/x.mp3_Other" becomes "/sdcard/x.mp3".
        if (posString.endsWith("_Other")) url = posString.replace("_Other", "");
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(
                context.getApplicationContext(), SongActions.getUserAgent(context));
        com.google.android.exoplayer2.source.MediaSource mediaSource = null;

        // The extension tests below look at url itself, while the Uri that is played comes from
        // UrlParser.extractStreamUrl(url).
        com.google.android.exoplayer2.MediaItem mediaItem = com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(url)));
        // ".m3u8" must be tested before ".m3u", because every ".m3u8" URL also contains ".m3u" and
        // would otherwise take the progressive branch.
        if (url.contains(".m3u8")){
            mediaSource   = new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(false)
                    .setExtractorFactory(new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory(4, false)).createMediaSource(mediaItem);

        }else if (url.contains(".m3u")){
            // The .m3u and .pls branches build the same MediaItem again and play it through a
            // progressive source, as the default branch does.
            com.google.android.exoplayer2.MediaItem mediaItem1 = com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(url)));
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(mediaItem1);
        }
        else if (url.contains(".pls")){
            com.google.android.exoplayer2.MediaItem mediaItem1 = com.google.android.exoplayer2.MediaItem.fromUri(Uri.parse(UrlParser.extractStreamUrl(url)));
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(mediaItem1);
        }
        else{
            // Any other path, including a plain local file, plays through a progressive source
            // with the default extractors.
            mediaSource  = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(mediaItem);

        }
        // setMediaSource replaces whatever another row was previewing, since all rows share this
        // one player; prepare must run before playback can begin.
        AppConfig.previewPlayer.setMediaSource(mediaSource);
        AppConfig.previewPlayer.prepare();
        AppConfig.previewPlayer.setPlayWhenReady(true);

        // Loading both images undoes any icon swap that togglePlayback made earlier on this row.
        Picasso.get().load(R.drawable.pause).placeholder(R.drawable.pause).into(holder.pauseButton);
        Picasso.get().load(R.drawable.play).placeholder(R.drawable.play).into(holder.playButton);

        // Visibility is switched at once, before the player reports that it is playing.
        holder.playButton.setVisibility(View.GONE);
        holder.pauseButton.setVisibility(View.VISIBLE);

    }


    @SuppressLint("NonConstantResourceId")
    private void showPopupMenu(ImageView view, int position) {

        // The popup is themed through a wrapper around context with R.style.YOURSTYLE.
        androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper = new androidx.appcompat.view.ContextThemeWrapper(context, R.style.YOURSTYLE);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, view);
        // The popup_song_off menu supplies the share and delete items that onPopupItemSelected
        // handles.
        popup.getMenuInflater().inflate(R.menu.popup_song_off, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onPopupItemSelected(position, item));
        popup.show();
    }
    private boolean onPopupItemSelected(int position, MenuItem menuItem) {
        // Items other than share and delete are ignored, and every click is reported as handled by
        // returning true.
        switch (menuItem.getItemId()) {
            case R.id.popup_sha:
                shareSong(position);
                break;
            case R.id.popup_delete:
                confirmDelete(position);
        }
        return true;
    }

    private void shareSong(int position) {
        // The stream extra carries the file as a file: Uri, which the receiving app can open.
        Uri fileUri = Uri.fromFile(new File(items.get(position).getPath()));
        // ACTION_SEND with an audio type lets the chooser offer apps that accept audio, and the
        // song name becomes the chooser title.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(share, items.get(position).getName()));
    }

    private void  confirmDelete(int position){
        // The File is built before the dialog shows, so the path that gets deleted is the one at
        // this position when the dialog opened.
        final File downloadedSong = new File(items.get(position).getPath());
        androidx.appcompat.app.AlertDialog.Builder builder;
        // On API 21 and later the dialog theme follows AppConfig.isDarkMode; older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT >= 21)
            builder = AppConfig.isDarkMode ? new androidx.appcompat.app.AlertDialog.Builder(context, R.style.ThemeDialog2) : new androidx.appcompat.app.AlertDialog.Builder(context, R.style.ThemeDialog);

        else
            builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> deleteFile(downloadedSong, position, dialog, which));
        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> onCancelClick(dialog, which));
        builder.show();

    }
    private void deleteFile(File f, int position, DialogInterface dialog, int which){
        // The selection matches rows in the external files collection whose DATA column equals the
        // file's absolute path.
        String[] selectionArgs = {f.getAbsolutePath()};
        final String selection;
        selection = MediaStore.Audio.Media.DATA + "=?";
        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // This delete runs even when the file is already gone, so its MediaStore row is cleared in
        // that case too, while the list entry stays.
        contentResolver.delete(filesUri, selection, selectionArgs);
        if (f.exists()) {
            contentResolver.delete(filesUri, selection, selectionArgs);
            // a file that can't be deleted keeps its row, and no success is shown
            if (!f.delete()) return;
            // Removing from items and notifying at the same position keeps RecyclerView in step
            // with the list.
            items.remove(position);
            notifyItemRemoved(position);
            Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Empty handler; the dialog closes by itself.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {

    }

    private void showSetAsDialog(int position) {
        @SuppressLint("InflateParams")
        View bottomSheetView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_setas, null);

        com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this.context);
        bottomSheetDialog.setContentView(bottomSheetView);

        // Clearing the sheet container's background lets the inflated layout's own background
        // show.
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();

        LinearLayout llSetRing = bottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout llSetNoti = bottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout llSetAlarm = bottomSheetDialog.findViewById(R.id.ll_set_alarm);
        // Without the permission, hasWriteSettingsPermission opens the settings screen and the
        // three options get no click handlers, so tapping them does nothing in this sheet.
        if (hasWriteSettingsPermission()) {
            llSetRing.setOnClickListener(v -> setAsRingtone(position, bottomSheetDialog, v));
            llSetNoti.setOnClickListener(v -> setAsNotification(position, bottomSheetDialog, v));
            llSetAlarm.setOnClickListener(v -> setAsAlarm(position, bottomSheetDialog, v));
        }
    }

    /**
     * On API 23 and later this returns true only when the permission is already granted. When it
     * is not granted, it also opens the system settings screen as a side effect. Below API 23 it
     * always returns true, as the permission is granted at install.
     */
    private boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                return true;
            }

            requestWriteSettings();

            return false;
        }

        return true;
    }

    /**
     * The sheet is cancelled whatever applyAsSound returns; the result is not used.
     */
    private void setAsRingtone(int position,com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, View v) {
        applyAsSound("ring", items.get(position));
        bottomSheetDialog.cancel();
    }

    private void setAsNotification(int position,com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, View v) {
        applyAsSound("noti", items.get(position));
        bottomSheetDialog.cancel();
    }

    private void setAsAlarm(int position,com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog, View v) {
        applyAsSound("alarm", items.get(position));
        bottomSheetDialog.cancel();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity, and the package:
     * Uri opens the screen for this app.
     */
    private void requestWriteSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
        }
    }

    /**
     * Returns false when the metadata read, the MediaStore insert or the copy on Android 10 and
     * later throws. A failure while setting the default sound shows a toast but still returns
     * true. Any sound other than "ring", "noti" or "alarm" still adds a MediaStore entry with the
     * flags left from the previous call, sets no default and returns true.
     */
    public boolean applyAsSound(String sound, DownloadedSong item) {
        File sourceFiles;
        try {
            timber.log.Timber.tag("OUT").d(String.valueOf(item.getPath()));
            // Exactly one of the three AppConfig flags becomes true, and they are written below as
            // IS_ALARM, IS_NOTIFICATION and IS_RINGTONE. Example: "noti" leaves reviewDone true
            // and the other two false.
            switch (sound) {
                case "alarm":
                    AppConfig.reviewPending = true;
                    AppConfig.reviewShown = AppConfig.reviewDone =Boolean.FALSE ;
                    break;
                case "noti":
                    AppConfig.reviewDone = true;
                    AppConfig.reviewShown =  AppConfig.reviewPending = Boolean.FALSE;
                    break;
                case "ring":
                    AppConfig.reviewShown = true;
                    AppConfig.reviewPending = AppConfig.reviewDone = Boolean.FALSE;
                    break;
            }
            String song = item.getPath();

            sourceFiles = new File(song);

            MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
            // setDataSource throws for a missing or unreadable file, which sends control to the
            // outer catch and returns false.
            mMediaMetadataRetriever.setDataSource(sourceFiles.getAbsolutePath());
            String title = sourceFiles.getName();
            // The duration result is discarded. Only the artist is kept, and it is written only on
            // Android 11 and later.
            mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String artist = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            mMediaMetadataRetriever.release();


            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, title);
            // SIZE is the file's current length in bytes.
            values.put(MediaStore.MediaColumns.SIZE, sourceFiles.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                values.put(MediaStore.MediaColumns.ARTIST, artist);
            }
            // The MIME type is always written as audio/mp3.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

            values.put(MediaStore.Audio.Media.IS_RINGTONE, AppConfig.reviewShown);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, AppConfig.reviewDone);
            values.put(MediaStore.Audio.Media.IS_ALARM, AppConfig.reviewPending);

            ContentResolver mCr = context.getContentResolver();
            Uri sourceUri;
            // Before Android 10 the new entry points at the file itself; later versions get the file's bytes copied in
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATA, sourceFiles.getAbsolutePath());
                sourceUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                // Deleting rows with the same DATA path first keeps repeated set-as calls from
                // piling up entries for one file.
                mCr.delete(sourceUri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFiles.getAbsolutePath()});
                // sourceUri becomes the Uri of this inserted row, which RingtoneManager gets
                // below; the second insert's result is not kept.
                sourceUri = mCr.insert(sourceUri, values);
                mCr.insert(MediaStore.Audio.Media.getContentUriForPath(sourceFiles.getAbsolutePath()), values);
            } else {
                sourceUri = mCr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                // Write the file's bytes into the new entry
                try {
                    @SuppressLint("Recycle") OutputStream sourceOutputStream = mCr.openOutputStream(sourceUri);
                    try {
                        // The whole file is read into one array sized from its length. Example: a
                        // 300,000-byte file gives a 300,000-byte array that is written out in one
                        // call.
                        int size = (int) sourceFiles.length();
                        byte[] bytes = new byte[size];
                        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sourceFiles))) {
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                            sourceOutputStream.write(bytes);
                            sourceOutputStream.close();
                            sourceOutputStream.flush();
                        } catch (IOException e) {
                            // A read or write failure returns false and leaves the inserted
                            // MediaStore entry in place.
                            return false;
                        }


                    } finally {
                        if (sourceOutputStream != null) {
                            sourceOutputStream.close();
                        }
                    }
                } catch (Exception e) {
                    return false;
                }

                // append mode ("wa") keeps the copied bytes, which "w" may truncate
                try (OutputStream os = mCr.openOutputStream(sourceUri, "wa")) {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception ignored) {
                }
            }


            // Each case checks the permission again before writing the system default.
            switch (sound) {
                case "alarm":
                    try {
                        if (hasWriteSettingsPermission())
                        {
                            // setActualDefaultRingtoneUri writes the system default alarm sound,
                            // and the success toast is posted to the main looper one second later.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, sourceUri);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(this::showAlarmSetToast, 1000);
                            timber.log.Timber.tag("alarm").d(String.valueOf(sourceUri));
                        }
                        else
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored2) {
                        // This catch covers only the setting of the default, so the method still
                        // returns true after it.
                        Toast.makeText(context, R.string.unable_to_set_as_alarm_tone, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "noti":
                    try {
                        if (hasWriteSettingsPermission()) {
                            // Same steps as the alarm case, with TYPE_NOTIFICATION and its own
                            // delayed toast.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, sourceUri);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(this::showNotificationSetToast, 1000);
                            timber.log.Timber.tag("sms").d(String.valueOf(sourceUri));
                        }
                        else
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored2) {
                        Toast.makeText(context, R.string.unable_to_set_as_notification_sound, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "ring":
                    try {
                        if (hasWriteSettingsPermission())
                        {
                            // Same steps as the alarm case, with TYPE_RINGTONE and its own delayed
                            // toast.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, sourceUri);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(this::showRingtoneSetToast, 1000);
                            timber.log.Timber.tag("ringtoon").d(String.valueOf(sourceUri));
                        }
                        else
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored2) {
                        Toast.makeText(context, R.string.unable_to_set_as_ringtone, Toast.LENGTH_SHORT).show();
                    }

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            // The message follows sound: "alarm" and "noti" get their own strings, and any other
            // value gets the ringtone message.
            Toast.makeText(context, sound.equals("alarm") ? R.string.unable_to_set_as_alarm_tone : sound.equals("noti") ? R.string.unable_to_set_as_notification_sound : R.string.unable_to_set_as_ringtone, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Posted by applyAsSound with a one-second delay after the ringtone default is set.
     */
    private void showRingtoneSetToast() {
        Toast.makeText(context, R.string.ringtone_set_successfully, Toast.LENGTH_LONG).show();
    }
    /**
     * Posted by applyAsSound with a one-second delay after the notification default is set.
     */
    private void showNotificationSetToast() {
        Toast.makeText(context, R.string.Notification_set_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Posted by applyAsSound with a one-second delay after the alarm default is set.
     */
    private void showAlarmSetToast() {
        Toast.makeText(context, R.string.alarm_tone_set_successfully, Toast.LENGTH_LONG).show();
    }


}
