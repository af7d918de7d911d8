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
import com.google.android.exoplayer2.extractor.g;
import com.google.android.exoplayer2.h1;
import com.google.android.exoplayer2.i1;
import com.google.android.exoplayer2.j1;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.i0;
import com.google.android.exoplayer2.source.t0;
import com.google.android.exoplayer2.trackselection.f;
import com.google.android.exoplayer2.trackselection.l;
import com.google.android.exoplayer2.v1;
import com.google.android.exoplayer2.video.k;
import com.google.android.exoplayer2.video.y;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.y1;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.squareup.picasso.t;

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

import timber.log.a;

public class RingtoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<Song> songList;
    private static final int songViewType = 1;
    private static final int progressViewType = 0;
    private ArrayList<Song> songs;
    private final DatabaseHelper favoriteDb;
    com.google.android.exoplayer2.trackselection.a.b bandwidthMeter;
    private final ProgressListener listener;
    f trackSelector;
    com.lmntrx.android.library.livin.missme.a progressDialog;

    File downloadFolder;
    File currentFile;

    private int pendingCount = 0;
    public String currentSongName;

    private final SongActions downloadHelper;

    public RingtoneListAdapter(Context context, ArrayList<Song> songs, ProgressListener listener) {
        this.songs = songs;
        this.context = context;
        this.songList = songs;
        this.listener = listener;
        favoriteDb = new DatabaseHelper(context);
        downloadHelper = new SongActions(context);

        progressDialog = new com.lmntrx.android.library.livin.missme.a((Activity) context);
        progressDialog.p(context.getString(R.string.please_wait2));
        progressDialog.l(false);

        bandwidthMeter = new com.google.android.exoplayer2.trackselection.a.b();
        trackSelector = new f(context.getApplicationContext(), bandwidthMeter);
        AppConfig.mainPlayer = new v1.b(context.getApplicationContext()).y(trackSelector).x();

        File rootDir = Environment.getExternalStorageDirectory();
        downloadFolder = new File(rootDir.getAbsolutePath() + "/" + context.getString(R.string.app_name));

        String ads = AdsManager.chooseAdProvider(7);
        a.c("InterialAdShow").a(ads);
        if (!ads.equals("NOTHING") && !ads.equals(""))
            AdsManager.preloadAd(context, 7);
        String admobreward = AdsManager.chooseAdProvider(9);
        if (!admobreward.equals("NOTHING") && !admobreward.equals("")) {
            AdsManager.preloadRewardedAd(context, 9);
        }

    }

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
        if (holder instanceof SongViewHolder) {
            Boolean isFav = isFavorite(pos);
            Song song = (Song) songs.get(pos);
            if (pos % 9 == 0 && pos != 0 && pos != MainActivity.adCounter)
                AdsManager.showBanner(((SongViewHolder) holder).bannerLayout, context, 2);
            ((SongViewHolder) holder).songProgressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.a.d(context, R.color.notification), PorterDuff.Mode.SRC_IN);

            String title = song.getName();

            // Remove suffix from URL
            String url = song.getUrl();
            if (url.endsWith("_Other")) {
                url = url.replace("_Other", "");
            }
            AppConfig.mainTitle = url;

            currentSongName = title;
            currentFile = new File(downloadFolder, title + ".mp3");
            AppConfig.cacheFile = currentFile;
            if (isFav)
                ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.a.f(context, R.drawable.ic_bookmark));
            else
                ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.a.f(context, R.drawable.ic_bookmark2));

            ((SongViewHolder) holder).favoriteIcon.setOnClickListener(view -> {
                if (favoriteDb.toggleFavorite(songs.get(holder.j()))) {
                    ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.a.f(context, R.drawable.ic_bookmark));

                    Toast.makeText(context, context.getString(R.string.add_to_fav), Toast.LENGTH_SHORT).show();
                } else {
                    ((SongViewHolder) holder).favoriteIcon.setImageDrawable(androidx.core.content.a.f(context, R.drawable.ic_bookmark2));

                    Toast.makeText(context, context.getString(R.string.remove_from_fav), Toast.LENGTH_SHORT).show();
                }
            });

            ((SongViewHolder) holder).songNameText.setText(song.getName());
            ((SongViewHolder) holder).categoryText.setText(song.getDuration());
            ((SongViewHolder) holder).viewsText.setText(formatCount(Double.parseDouble(song.getThumbnail())) + " Views");
            ((SongViewHolder) holder).totalDownloadsText.setText(formatCount(Double.parseDouble(song.getAlbum())));

            ((SongViewHolder) holder).ringtoneButton.setOnClickListener(this::onSetAsClicked);

            AppConfig.mainPlayer.b0(new i1.e() {
                @Override
                public void n(com.google.android.exoplayer2.n error) {
                    AppConfig.mainPlayer.u0(false);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void D(i1 player, i1.d events) {
                    j1.b(this, player, events);
                }

                @Override
                public void x(int playbackState) {
                    // 4: playback ended
                    if (playbackState == 4) {
                        if (AppConfig.adsEnabled) {
                            ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                            ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                        } else {
                            ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                            ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                        }

                        ((SongViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
                        ((SongViewHolder) holder).pauseIcon.setVisibility(View.GONE);
                        ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void z(com.google.android.exoplayer2.x0 mediaMetadata) {
                }

                @Override
                public void Y(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void q(boolean isLoading) {

                }

                @Override
                public void J(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    k.c(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void a(boolean audioSessionId) {
                    com.google.android.exoplayer2.audio.f.a(this, audioSessionId);
                }

                @Override
                public void L(y1 timeline, Object manifest, int reason) {
                    j1.p(this, timeline, manifest, reason);
                }

                @Override
                public void b(y videoSize) {
                    k.d(this, videoSize);
                }

                @Override
                public void F(int repeatMode, boolean shuffleModeEnabled) {
                    com.google.android.exoplayer2.device.b.b(this, repeatMode, shuffleModeEnabled);
                }

                @Override
                public void l(List<com.google.android.exoplayer2.metadata.a> metadata) {

                }

                @Override
                public void C(com.google.android.exoplayer2.metadata.a metadata) {

                }

                @Override
                public void M() {
                    k.a(this);
                }

                @Override
                public void c0(int width, int height) {
                    k.b(this, width, height);
                }

                @Override
                public void d(h1 playbackParameters) {
                    j1.g(this, playbackParameters);
                }

                @Override
                public void N(w0 mediaItem, int reason) {
                    j1.e(this, mediaItem, reason);
                }

                @Override
                public void k0(boolean playWhenReady) {

                }

                @Override
                public void e(i1.f oldPosition, i1.f newPosition, int reason) {
                    j1.l(this, oldPosition, newPosition, reason);
                }

                @Override
                public void i0(com.google.android.exoplayer2.device.a deviceInfo) {
                    com.google.android.exoplayer2.device.b.a(this, deviceInfo);
                }

                @Override
                public void G(boolean playWhenReady, int playbackState) {
                    j1.j(this, playWhenReady, playbackState);
                }

                @Override
                public void v(y1 timeline, int reason) {

                }

                @Override
                public void g(boolean shuffleModeEnabled) {
                    j1.d(this, shuffleModeEnabled);
                }

                @Override
                public void h(int repeatMode) {
                    j1.k(this, repeatMode);
                }

                @Override
                public void s() {
                    j1.m(this);
                }

                @Override
                public void f(int state) {

                }

                @Override
                public void t(i1.b events) {
                    j1.a(this, events);
                }

                @Override
                public void P(List<com.google.android.exoplayer2.text.a> cues) {

                }

                @Override
                public void a0(t0 trackGroups, l trackSelections) {

                }
            });

            ((SongViewHolder) holder).pauseIcon.setOnClickListener(view -> {
                if (AppConfig.mainPlayer.i0()) {
                    AppConfig.mainPlayer.u0(false);
                    t.g().i(R.drawable.play).f(R.drawable.play).d(((SongViewHolder) holder).pauseIcon);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                } else {
                    AppConfig.mainPlayer.u0(true);
                    t.g().i(R.drawable.pause).f(R.drawable.pause).d(((SongViewHolder) holder).pauseIcon);
                    ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
                }
            });

            ((SongViewHolder) holder).playIcon.setOnClickListener(view -> {
                listener.onItemClick(findSongPosition(songs.get(holder.j()).getId()));

                downloadHelper.onPlay(songs.get(pos));

                com.google.android.exoplayer2.upstream.t dataSourceFactory = new com.google.android.exoplayer2.upstream.t(context.getApplicationContext(), downloadHelper.getUserAgent());

                w0 mediaItem = w0.b(Uri.parse(UrlParser.parse(AppConfig.mainTitle)));

                com.google.android.exoplayer2.source.a source;
                if (AppConfig.mainTitle.contains(".m3u8")) {
                    source = new HlsMediaSource.Factory(dataSourceFactory).b(false).c(new com.google.android.exoplayer2.source.hls.d(4, false)).a(mediaItem);
                } else if (AppConfig.mainTitle.contains(".m3u")) {

                    w0 mediaItems = w0.b(Uri.parse(UrlParser.parse(AppConfig.mainTitle)));
                    source = new i0.b(dataSourceFactory, new g()).b(mediaItems);

                } else if (AppConfig.mainTitle.contains(".pls")) {

                    w0 mediaItems = w0.b(Uri.parse(UrlParser.parse(AppConfig.mainTitle)));
                    source = new i0.b(dataSourceFactory, new g()).b(mediaItems);

                } else {
                    source = new i0.b(dataSourceFactory, new g()).b(mediaItem);
                }
                AppConfig.mainPlayer.t0(source);
                AppConfig.mainPlayer.o0();
                AppConfig.mainPlayer.u0(true);
                t.g().i(R.drawable.pause).f(R.drawable.pause).d(((SongViewHolder) holder).pauseIcon);
                t.g().i(R.drawable.play).f(R.drawable.play).d(((SongViewHolder) holder).playIcon);

                ((SongViewHolder) holder).playIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
            });

            ((SongViewHolder) holder).downloadIcon.setOnClickListener(view -> {

                a.b("imageView_down");
                if (downloadHelper.canDownload()) {
                    a.b("download2");
                    String colony = AdsManager.chooseAdProvider(9);
                    if (colony.equals("NOTHING") || colony.equals("")) {

                        downloadHelper.download(songs.get(pos));
                    } else {
                        showDownloadWarning(songs.get(pos));
                    }
                }

            });

            int colorValue = 1;
            for (int i = 1; i < pos + 1; i++) {
                colorValue++;
                if (colorValue > 20) colorValue = 1;
            }
            switch (colorValue) {
                case 1:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_1));
                    break;
                case 2:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_2));
                    break;
                case 3:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_3));
                    break;
                case 4:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_4));
                    break;
                case 5:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_5));
                    break;
                case 6:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_6));
                    break;
                case 7:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_7));
                    break;
                case 8:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_8));
                    break;
                case 9:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_9));
                    break;
                case 10:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_10));
                    break;
                case 11:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_20));
                    break;
                case 12:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_19));
                    break;
                case 13:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_18));
                    break;
                case 14:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_17));
                    break;
                case 15:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_16));
                    break;
                case 16:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_15));
                    break;
                case 17:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_14));
                    break;
                case 18:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_13));
                    break;
                case 19:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_12));
                    break;
                case 20:
                    ((SongViewHolder) holder).gradientBackground.setBackground(androidx.core.content.a.f(context, R.drawable.gradient_11));
                    break;
            }
            if (AppConfig.mainPlayer.i0() & AppConfig.bannerList.get(AppConfig.bannerIndex).getArtist().equals(song.getArtist())) {
                ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.white)));
                ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.white)));
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.VISIBLE);
                ((SongViewHolder) holder).playIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.VISIBLE);
            } else {
                ((SongViewHolder) holder).playIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                ((SongViewHolder) holder).pauseIcon.setImageTintList(ColorStateList.valueOf(androidx.core.content.a.d(context, R.color.background)));
                ((SongViewHolder) holder).songProgressBar.setVisibility(View.GONE);
                ((SongViewHolder) holder).pauseIcon.setVisibility(View.GONE);
                ((SongViewHolder) holder).playIcon.setVisibility(View.VISIBLE);
            }
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);

        }
    }

    public String formatCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;

        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    private void showInterstitialAfterDelay(String gemapl) {
        if (!gemapl.equals("NOTHING") && !gemapl.equals(""))
            new Handler(Looper.getMainLooper()).postDelayed(this::showInterstitialAd, 1000);
    }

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
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(context)) {
                return true;
            } else {
                requestWriteSettings();
            }
        }
        return false;
    }

    private void onSetAsClicked(View view) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                showSetAsSheet();
            } else {
                showSetAsSheet();
            }
        } catch (Exception ignored) {
        }
    }

    private void onAlarmClicked(final com.google.android.material.bottomsheet.a mBottomSheetDialog, View view) {
        applyRingtoneType("alarm");
        mBottomSheetDialog.cancel();
    }

    private void onRingClicked(final com.google.android.material.bottomsheet.a mBottomSheetDialog, View view) {
        applyRingtoneType("ring");
        mBottomSheetDialog.cancel();
    }

    private void onNotificationClicked(final com.google.android.material.bottomsheet.a mBottomSheetDialog, View view) {
        applyRingtoneType("noti");
        mBottomSheetDialog.cancel();
    }

    private void showSetAsSheet() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_audio_setas, null);
        final com.google.android.material.bottomsheet.a mBottomSheetDialog = new com.google.android.material.bottomsheet.a(context);
        mBottomSheetDialog.setContentView(dialogView);
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
        LinearLayout setRingLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout setNotiLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout setAlamLayout = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        setRingLayout.setOnClickListener(view -> onRingClicked(mBottomSheetDialog, view));

        setNotiLayout.setOnClickListener(view -> onNotificationClicked(mBottomSheetDialog, view));

        setAlamLayout.setOnClickListener(view -> onAlarmClicked(mBottomSheetDialog, view));
    }

    public boolean saveAsRingtone(String type) {
        Uri newUri;
        OutputStream out;
        ContentResolver resolver;

        try {
            a.c("OUT").a(String.valueOf(AppConfig.cacheFile));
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

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(AppConfig.cacheFile.getAbsolutePath());

            String name = AppConfig.cacheFile.getName();
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.SIZE, AppConfig.cacheFile.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                values.put(MediaStore.MediaColumns.ARTIST, album);
            }

            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, AppConfig.reviewShown);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, AppConfig.reviewDone);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, AppConfig.reviewPending);

            resolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                newUri = resolver.insert(uri, values);
            } else {
                values.put(MediaStore.MediaColumns.DATA, AppConfig.cacheFile.getAbsolutePath());
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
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
                try {
                    int size = (int) AppConfig.cacheFile.length();
                    byte[] bytes = new byte[size];
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(AppConfig.cacheFile));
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
            // Opened once more and closed again; failures here are ignored
            try {
                out = resolver.openOutputStream(newUri);
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }

        try {
            switch (type) {
                case "ring":
                    try {
                        if (hasWriteSettingsPermission()) {
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                            new Handler(Looper.getMainLooper()).postDelayed(this::showRingtoneSetToast, 1000);
                            a.c("ringtoon").d(String.valueOf(newUri));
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
                            a.c("sms").d(String.valueOf(newUri));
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
                            a.c("alarm").d(String.valueOf(newUri));
                        } else {
                            Toast.makeText(context, R.string.allow_modify_system_settings, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.unable_to_set_as_alarm_tone, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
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
        return (isLastPosition(pos)) ? progressViewType : songViewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isLastPosition(int pos) {
        return (pos == songs.size());
    }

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

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_warning);

        TextView textView_cancel = (TextView) dialog.findViewById(R.id.btn_no);
        TextView textView_ok = (TextView) dialog.findViewById(R.id.btn_yes);
        textView_cancel.setOnClickListener(view -> dialog.dismiss());
        textView_ok.setOnClickListener(view -> {
            // Show Reward ..
            showRewardDialog(song);
            dialog.dismiss();

        });
        dialog.show();
    }

    private Boolean isFavorite(int pos) {
        return favoriteDb.isFavorite(songs.get(pos).getId());

    }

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

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("StaticFieldLeak")
        private static ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public void showRewardDialog(final Song media) {
        String gefer = AdsManager.chooseAdProvider(9);
        String rewardType = null;
        if (gefer.equals("ADMOB")) {
            RewardItem rewardItem = AdsManager.rewardedInterstitialAd.getRewardItem();
            rewardItem.getAmount();
            rewardType = rewardItem.getType();
        } else if (gefer.equals("IRON")) {
            Placement rewardedVideoPlacementInfo = IronSource.getRewardedVideoPlacementInfo("placementName");
            if (rewardedVideoPlacementInfo != null) {
                rewardType = rewardedVideoPlacementInfo.getRewardName();
                rewardedVideoPlacementInfo.getRewardAmount();
            }
        }
        AdDialogFragment rewardDialogFragment = AdDialogFragment.newInstance(rewardType);
        rewardDialogFragment.setListener(new AdDialogFragment.AdDialogListener() {
            @Override
            public void onConfirm() {
                AdsManager.showRewarded(context, 9, media);
            }

            @Override
            public void onCancel() {

            }
        });


        androidx.fragment.app.m fm = ((androidx.appcompat.app.d) context).z();
        rewardDialogFragment.a2(fm, "FragmentAdDialog");
    }

    public void scheduleInterstitialAd() {
        final String admob = AdsManager.chooseAdProvider(7);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showInterstitialAfterDelay(admob), 2500);
    }

    private void showInterstitialAd() {
        AdsManager.showInterstitial(context, 7);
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

    private void setRingtoneOfType(String type) {
        switch (type) {
            case "ring":
            case "noti":
            case "alarm":

                RingtoneListAdapter.SetRingtoneTask ringtoneTask = new RingtoneListAdapter.SetRingtoneTask(type);
                ringtoneTask.execute(AppConfig.mainTitle);
                break;
        }
    }

    // ############################  SetRing Tone ASYNC  ########################################

    public class SetRingtoneTask extends BaseAsyncTask<String, String, String> {
        com.lmntrx.android.library.livin.missme.a taskProgressDialog;
        File downloadFile;
        final String songUrl;

        SetRingtoneTask(String songUrl) {
            this.songUrl = songUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskProgressDialog = new com.lmntrx.android.library.livin.missme.a((Activity) context);
            taskProgressDialog.p("Please Wait...");
            taskProgressDialog.l(false);
            taskProgressDialog.u();
        }

        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected String doInBackground(String songUrl) {
            int count;
            try {

                if (!SongActions.fileExists(String.valueOf(AppConfig.cacheFile))) {

                    a.c("ringtone_set_url URL").a("Url: %s", songUrl);
                    URL url = new URL(songUrl);
                    downloadFile = AppConfig.cacheFile;
                    a.c("file URL").a("file: %s", downloadFile);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    int lenghtOfFile = conexion.getContentLength();
                    a.c("Down").a("Lenght of file: %s", lenghtOfFile);

                    InputStream inputStream = new BufferedInputStream(url.openStream());
                    OutputStream outPutStrem = new FileOutputStream(downloadFile);

                    byte[] data = new byte[1024];
                    long total = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) (total * 100 / lenghtOfFile));
                        outPutStrem.write(data, 0, count);
                    }
                    outPutStrem.flush();
                    outPutStrem.close();
                    inputStream.close();

                    return "1";
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            saveAsRingtone(songUrl);
            taskProgressDialog.g();
        }
    }

}
