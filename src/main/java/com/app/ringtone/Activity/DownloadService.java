/*
 * Runs a foreground service that downloads a queue of ringtone files one at a time and shows their
 * progress in a custom notification. Requests arrive as intents in onStartCommand and are appended
 * to four static parallel lists, whose index 0 is always the download in progress. startDownload
 * fetches the head on a fresh thread with OkHttp, saveToFile streams the body to disk, and
 * onResponse then drops the head and chains to the next entry. Progress is posted as messages to a
 * main-looper handler, which redraws notification 1002, and stopDownloads cancels the tagged calls
 * and empties the queue.
 */
package com.app.ringtone.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.app.ringtone.Item.Song;
import com.app.ringtone.R;

import io.github.lizhangqu.coreprogress.ProgressHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public class DownloadService extends Service {

    /**
     * Number of downloads in the current batch; ADD and START raise it, and the handler's finish
     * case and stopDownloads reset it to 0.
     */
    public static int downloadCount;
    NotificationManager notificationManager;
    RemoteViews notificationLayout;
    NotificationCompat.Builder notificationBuilder;
    Thread downloadThread;
    /**
     * Set once the batch finishes, so late progress callbacks cannot overwrite the final
     * "downloaded" notification; each new download thread resets it.
     */
    Boolean finished = false;
    Call currentCall;
    OkHttpClient httpClient;

    /**
     * Four parallel lists for one queue: every add and remove touches all of them at the same
     * index, so an entry's name, path, URL and song stay aligned.
     */
    public static ArrayList<String> fileNames = new ArrayList<>();
    public static ArrayList<String> filePaths = new ArrayList<>();
    public static ArrayList<String> downloadUrls = new ArrayList<>();
    public static ArrayList<Song> downloadItems = new ArrayList<>();

    /**
     * Runs on the main thread; what 0 shows the current title and count, 1 moves the progress
     * bars, and 2 marks the batch complete.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // a short download can end (and leave the queue) before this message is handled
                    if (downloadItems.isEmpty()) {
                        break;
                    }
                    notificationLayout.setTextViewText(R.id.nf_title, downloadItems.get(0).getName());
                    // The position is the batch size minus the entries still waiting behind the
                    // head; with downloadCount 3 and three queued URLs this reads "1/3", and with
                    // one left it reads "3/3".
                    notificationLayout.setTextViewText(R.id.nf_percentage, (downloadCount - (downloadUrls.size() - 1)) + "/" + downloadCount + " " + getString(R.string.downloading));
                    notificationManager.notify(1002, notificationBuilder.build());
                    break;

                case 1:
                    // obj carries the percentage as a string, built from the listener's fraction
                    // times 100, so 0.42 arrives as "42".
                    int val = Integer.parseInt(msg.obj.toString());
                    final int percentage = Integer.parseInt(msg.obj.toString());

                    notificationLayout.setProgressBar(R.id.progress, 100, val, false);
                    notificationLayout.setProgressBar(R.id.progress2, 100, val + 10, false);
                    notificationLayout.setProgressBar(R.id.progress3, 100, val, false);
                    notificationLayout.setProgressBar(R.id.progress4, 100, val + 10, false);
                    notificationManager.notify(1002, notificationBuilder.build());
                    break;

                case 2:

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Fills every bar to 100 so the notification ends full even if the last
                    // progress update was below that.
                    notificationLayout.setProgressBar(R.id.progress, 100, 100, false);
                    notificationLayout.setProgressBar(R.id.progress2, 100, 100, false);
                    notificationLayout.setProgressBar(R.id.progress3, 100, 100, false);
                    notificationLayout.setProgressBar(R.id.progress4, 100, 100, false);
                    notificationLayout.setTextViewText(R.id.nf_percentage, downloadCount + "/" + downloadCount + " " + getString(R.string.downloaded));
                    notificationManager.notify(1002, notificationBuilder.build());

                    // Resetting here makes the next ADD or START begin a new count from 1 rather
                    // than adding to the finished batch.
                    downloadCount = 0;

                    break;
            }

            return false;
        }
    });

    /**
     * On Lollipop and later this also sets the accent colour on the builder and picks the
     * dedicated notification icon; older versions get the launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // change the notification color
            notificationBuilder.setColor(getNotificationColor());
            return R.drawable.ic_notifications;
        }

        return R.mipmap.ic_launcher;
    }

    private int getNotificationColor() {
        return 15608954;
    }

    /**
     * Cancels running calls tagged "c_tag", interrupts the worker thread, deletes the partial file
     * of the head entry, empties the queue and stops the service. A STOP intent is passed on to
     * stopService; callers without one pass null and stopSelf is used instead.
     */
    private void stopDownloads(Intent intent) {

        try {
            downloadCount = 0;

            if (httpClient != null) {
                for (Call call : httpClient.dispatcher().runningCalls()) {
                    if (Objects.requireNonNull(call.request().tag()).equals("c_tag")) {
                        call.cancel();
                    }
                }
            }

            if (downloadThread != null) {
                downloadThread.interrupt();
                downloadThread = null;
            }

            try {
                // Built from the same directory and name that saveToFile writes to.
                new File(filePaths.get(0) + "/" + fileNames.get(0)).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All four lists are cleared together, keeping them aligned; after this
            // hasPendingDownloads returns false.
            downloadItems.clear();
            fileNames.clear();
            downloadUrls.clear();
            filePaths.clear();

            stopForeground(true);

            if (intent != null) {
                stopService(intent);
            } else {
                stopSelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks for the last dot in the whole absolute path, so a dot in a directory name counts when
     * the file name has none; with "" as the new extension, "/tones/bell.mp3" becomes
     * "/tones/bell".
     */
    public String replaceExtension(File file, String newExtension) {
        String filePath = file.getAbsolutePath();
        int lastDotIndex = filePath.lastIndexOf('.');

        if (lastDotIndex > 0) {
            // Extract the part of the path before the extension
            String basePath = filePath.substring(0, lastDotIndex);
            // Append the new extension
            return basePath + newExtension;
        } else {
            // If there's no extension, just append the new one
            return filePath + newExtension;
        }
    }

    /**
     * Downloads the head of the queue on a new thread; on success onResponse removes that head and
     * calls this method again for the next entry, so entries are fetched strictly in order.
     */
    public void startDownload() {

        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                finished = false;

                httpClient = new OkHttpClient();

                // The tag lets stopDownloads find and cancel this call; asking for an uncompressed
                // body makes the bytes read, which the progress wrapper counts, the file's own
                // bytes.
                Request.Builder requestBuilder = new Request.Builder()
                        .url(downloadUrls.get(0))
                        .addHeader("Accept-Encoding", "identity")
                        .get()
                        .tag("c_tag");
                currentCall = httpClient.newCall(requestBuilder.build());
                currentCall.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, final Response response) {

                        ResponseBody originalBody = response.body();
                        Objects.requireNonNull(originalBody);
                        final ResponseBody progressBody = ProgressHelper.withProgress(originalBody, new io.github.lizhangqu.coreprogress.ProgressUIListener() {
                            @Override
                            public void onUIProgressChanged(long progress, long total, float percent, float speed) {

                                // Guarded by finished so updates that arrive after the batch
                                // completes are dropped.
                                if (!finished) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = "" + (int) (percent * 100);
                                    handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onUIProgressStart(long contentLength) {
                                super.onUIProgressStart(contentLength);
                                // Sends what 0 so the notification shows the new title and
                                // position as soon as the body starts flowing.
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onUIProgressFinish() {
                                super.onUIProgressFinish();
                            }
                        });

                        try {
                            // an error status (such as 404) brings an error page, not the song: nothing is saved
                            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                            BufferedSource source = progressBody.source();
                            saveToFile(filePaths.get(0) + "/" +
                                    fileNames.get(0), source, downloadItems.get(0));
                        } catch (Exception ignored) {

                        }

                        // The head is removed whether or not saving succeeded, so a failed save
                        // does not stall the queue.
                        if (downloadUrls.size() > 0) {

                            downloadItems.remove(0);
                            fileNames.remove(0);
                            filePaths.remove(0);
                            downloadUrls.remove(0);

                            // A cancelled call or an empty queue ends the batch with what 2;
                            // otherwise the chain continues with the new head.
                            if (call.isCanceled() || downloadUrls.size() <= 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.obj = "" + 0;
                                handler.sendMessage(msg);
                                finished = true;
                            } else {
                                startDownload();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No retry: unless a stop cancelled it, the batch ends as a stop does,
                        // clearing the queue, so later downloads start afresh.
                        e.printStackTrace();
                        if (!call.isCanceled()) stopDownloads(null);
                    }
                });
            }
        });
        downloadThread.start();
    }

    /**
     * Writes the response stream to disk in 2048-byte chunks and records the file's base name on
     * the song as its tag. Any exception is printed and swallowed, so callers cannot tell a failed
     * write from a finished one.
     */
    public void saveToFile(String destinationFile, BufferedSource source, Song song) {
        try {
            System.currentTimeMillis();

            // ".mp3" is appended and then stripped by replaceExtension, so the file lands at
            // destinationFile itself; for "dir/bell.mp3" the tag becomes "bell".
            String oldFilePath = destinationFile.concat(".mp3");
            File oldFile = new File(oldFilePath);
            File f = new File(replaceExtension(oldFile, ""));

            song.setTag(f.getName().replace(".mp3", ""));

            OutputStream output = new BufferedOutputStream(new FileOutputStream(f));

            byte[] buffer = new byte[2048];
            int count;
            InputStream input = source.inputStream();
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            output.close();

            source.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the system when the service is first created
     */
    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "download_ch_1");
        notificationBuilder.setChannelId("download_ch_1");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getResources().getString(R.string.downloading));
        notificationBuilder.setWhen(System.currentTimeMillis());

        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));

        notificationLayout = new RemoteViews(getPackageName(), R.layout.my_custom_notification);
        notificationLayout.setImageViewResource(R.id.nf_icon, R.mipmap.ic_launcher);
        notificationLayout.setTextViewText(R.id.nf_title, getString(R.string.app_name));
        notificationLayout.setProgressBar(R.id.progress, 100, 0, false);
        notificationLayout.setProgressBar(R.id.progress2, 100, 0, false);
        notificationLayout.setProgressBar(R.id.progress3, 100, 0, false);
        notificationLayout.setProgressBar(R.id.progress4, 100, 0, false);
        notificationLayout.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading) + " (0%)");

        // The stop button sends a STOP intent back to this service, which onStartCommand routes to
        // stopDownloads.
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.mydownload.action.STOP");

        PendingIntent pendingIntent;
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationLayout.setOnClickPendingIntent(R.id.iv_stop_download, pendingIntent);

        notificationBuilder.setCustomContentView(notificationLayout);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download_ch_1",
                    "ringtone download",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // Start foreground service.
        startForeground(1002, notificationBuilder.build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            stopForeground(true);
            // Clearing the queue here keeps static lists from a destroyed service from being
            // treated as pending downloads.
            stopDownloads(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY lets the system restart the service with a null intent, which this check
        // ignores.
        if (intent != null) {

            if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.START")) {

                // START appends an entry and begins fetching it right away, in addition to any
                // download already running.
                downloadUrls.add(intent.getStringExtra("downloadUrl"));
                filePaths.add(intent.getStringExtra("file_path"));
                fileNames.add(intent.getStringExtra("file_name"));
                downloadItems.add((Song) intent.getSerializableExtra("item"));
                downloadCount++;

                startDownload();


            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.STOP")) {

                stopDownloads(intent);

            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.ADD")) {

                // ADD only queues: the running chain reaches the new entry, and a song whose id is
                // already queued is skipped.
                boolean isDownloading = false;

                Song item = (Song) intent.getSerializableExtra("item");
                for (int i = 0; i < downloadItems.size(); i++) {
                    if (item.getId().equals(downloadItems.get(i).getId())) {
                        isDownloading = true;
                        break;
                    }
                }

                if (!isDownloading) {

                    downloadCount++;
                    downloadUrls.add(intent.getStringExtra("downloadUrl"));
                    filePaths.add(intent.getStringExtra("file_path"));
                    fileNames.add(intent.getStringExtra("file_name"));
                    downloadItems.add(item);

                    // Refreshes the "n/m" count so the larger batch size shows at once.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }

            }

        }

        return START_STICKY;
    }

    /**
     * Binding is not supported.
     *
     * @param intent
     * @return always null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Whether any downloads are still queued
     */
    public static Boolean hasPendingDownloads() {
        // Checks filePaths only; the other three lists are kept the same length.
        return filePaths.size() != 0;
    }

}
