/*
 * Downloads purchased products one at a time as zip archives from the server and unpacks them into
 * app storage. Bound clients add products with DownloadBinder.enqueue. startNextDownload takes the
 * head of the queue, refreshes pieceLog and runs a DownloadTask only if the product still has an
 * incomplete track; otherwise it moves on. The task downloads and extracts on a worker thread and
 * publishes percentages that drive a foreground progress notification. Its result, delivered on
 * the main thread, reaches onDownloadSuccess or onDownloadFailure, which refresh pieceLog, clear
 * currentDownload and start the next queued product. currentDownload, progress and downloadTask
 * are shared between the main thread and the worker.
 */
package org.ixvatec.violinpracticepartner.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import services.AppServices;
import config.ServerConfig;
import app.model.Product;
import notifications.NotificationChannels;
import notifications.NotificationSetup;
import app.practice.PieceLog;
import app.storage.AppStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;

import res.DrawableIds;
import res.StringIds;

public class DownloadService extends Service {

    /**
     * The product being fetched, or null between downloads; the worker thread reads its order id
     * and product id.
     */
    private Product currentDownload;
    private DownloadTask downloadTask;
    /**
     * -1 means no download is showing progress; showProgressNotification compares new values with
     * it to skip repeats.
     */
    private int progress = -1;
    private String channelId = "";
    /**
     * First-in, first-out queue of Product objects waiting to be downloaded.
     */
    private List downloadQueue = new ArrayList<Product>();

    private PieceLog pieceLog;

    {
        // Instance initializer, so pieceLog is set when the service object is constructed, before
        // onCreate.
        pieceLog = AppServices.getInstance().getPieceLog();
    }

    /**
     * If a download is already running, startNextDownload does nothing and the product waits until
     * the running task reports its result.
     */
    private void enqueueDownload(Product product) {
        downloadQueue.add(product);
        startNextDownload();
    }

    private void startNextDownload() {
        // A new download starts only when no task is running (none yet or finished) or no product
        // is current, and the queue is not empty.
        if ((isDownloadFinished() || currentDownload == null) && downloadQueue.size() >= 1) {
            currentDownload = (Product) downloadQueue.get(0);
            downloadQueue.remove(0);

            // Products whose tracks are all present are skipped by the recursive call; with queue
            // [A, B] and A complete, A is dropped and B starts in the same call.
            pieceLog.processAll(currentDownload);
            if (pieceLog.hasIncompleteTrack(currentDownload)) {
                startDownload(currentDownload);
            } else {
                startNextDownload();
            }
        }
    }

    /**
     * progress is reset first so the next download's 0% notification is not skipped as a repeat.
     */
    private void onDownloadSuccess() {
        progress = -1;
        stopDownloadForeground();
        // Runs processAll again so pieceLog picks up the files just unpacked.
        pieceLog.processAll(currentDownload);
        currentDownload = null;
        startNextDownload();
    }

    private void onDownloadFailure() {
        progress = -1;
        stopDownloadForeground();
        // The failure notification is built while currentDownload is still set, so it can name the
        // product.
        showFailedNotification();
        pieceLog.processAll(currentDownload);
        currentDownload = null;
        startNextDownload();
    }

    /**
     * Unlike the playback service, this has no guard against running twice; onCreate calls it once
     * on Android O and later.
     */
    private void createNotificationChannel() {
        channelId = "download_service";
        String appName = getString(StringIds.notification_channel_name);
        NotificationSetup.prepare();

        NotificationChannel chan = NotificationChannels.create(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setDescription(getString(StringIds.notification_channel_description));
        chan.enableVibration(false);
        chan.enableLights(false);
        chan.setSound(null, null);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
    }

    /**
     * A download that was never started counts as finished.
     */
    private boolean isDownloadFinished() {
        if (downloadTask == null) {
            return true;
        }

        return downloadTask.isFinished();
    }

    private void showFailedNotification() {
        // Tapping opens YourPiecesActivity, and auto-cancel removes the notification after the
        // tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(DrawableIds.notification_icon)
                .setContentTitle(getString(StringIds.download_notification_title));
        builder.setAutoCancel(true);

        Intent notificationIntent = new Intent(this, YourPiecesActivity.class);
        if (currentDownload != null) {
            builder.setContentText(getString(StringIds.download_failed_text, currentDownload.getName()));
        } else {
            builder.setContentText(getString(StringIds.download_failed_text_no_name));
        }

        // FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require on
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes an existing matching intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the progress notification (id 457) and posts the failure under its own id 458,
        // so the failure stays after the foreground state ends.
        notificationManager.cancel(457);
        notificationManager.notify(458, builder.build());
    }

    private void startDownload(Product product) {
        // A new task is made for each download because an AsyncTask instance can execute only
        // once.
        downloadTask = new DownloadTask();
        showStartNotification();
        // The worker receives a single URL string built from the product id.
        downloadTask.execute(buildDownloadUrl(product.getProductId()));
    }

    private void showProgressNotification(int newProgress) {
        // Repeats of the last shown percentage return early, but -1 always passes; with 1 KB
        // reads, 37% may be published many times and only the first rebuilds the notification.
        if (progress == newProgress && progress != -1) {
            return;
        }

        progress = newProgress;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(DrawableIds.notification_icon)
                .setContentTitle(getString(StringIds.download_notification_title));

        Intent notificationIntent = new Intent(this, YourPiecesActivity.class);

        if (currentDownload != null) {
            // At 100% the text switches from the progress message to the completion message.
            if (newProgress < 100) {
                builder.setContentText(getString(StringIds.download_progress_text, currentDownload.getName(), progress));
            } else {
                builder.setContentText(getString(StringIds.download_complete_text, currentDownload.getName()));
            }
        } else {
            builder.setContentText(getString(StringIds.download_progress_text_no_name));
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);
        builder.setContentIntent(contentIntent);

        // Calling startForeground again with the same id 457 replaces the one foreground
        // notification instead of adding another; from Android R the data sync type is declared.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(457, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(457, builder.build());
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e instanceof ForegroundServiceStartNotAllowedException) {
                    // App not in a valid state to start foreground service
                    // (e.g. started from bg)
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder; all of them feed the same queue.
        return createBinder();
    }

    private IBinder createBinder() {
        return new DownloadBinder();
    }

    private String buildDownloadUrl(String productId) {
        ServerConfig config = ServerConfig.getInstance();
        // With productId "p1" this yields the base URL followed by "/productdownloads/p1".
        String url = config.getBaseUrl() + "/productdownloads/" + productId;
        return url;
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // cancel(true) interrupts the worker; a cancelled AsyncTask does not call
            // onPostExecute, so neither the success nor the failure path runs.
            downloadTask.cancel(true);
        }
        stopDownloadForeground();
    }

    private void stopDownloadForeground() {
        stopForeground(true);
    }

    private void showStartNotification() {
        showProgressNotification(0);
    }

    public class DownloadBinder extends Binder {

        /**
         * Null products are dropped here and never reach the queue.
         */
        public void enqueue(Product product) {
            if (product != null) {
                enqueueDownload(product);
            }
        }
    }

    /**
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * main thread, where the service's notification and queue methods are called.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Becomes true only once the result has been delivered, so isDownloadFinished reports a
         * running task as unfinished.
         */
        private boolean finished = false;

        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute().
         */
        protected String doInBackground(String... urls) {
            // Resets the shared progress before any bytes arrive.
            progress = 0;

            // Every early null return ends in onDownloadFailure through onFinished.
            if (urls.length < 1) {
                return null;
            }

            URL target = null;
            try {
                target = new URL(urls[0]);
            } catch (MalformedURLException e) {
                Log.e("DownloadTask", "Error creating URL.", e);
                return null;
            }

            File zipEntry = null;
            BufferedInputStream input = null;
            OutputStream output = null;
            ZipInputStream zis = null;
            BufferedOutputStream bufferedOut = null;
            try {
                Log.d("DownloadTask", "Opening connection to " + urls[0]);
                URLConnection connection = target.openConnection();
                List typemp3 = Arrays.asList("cello", "flute", "saxophone", "singing", "clarinet");
                if (typemp3.contains("flute")) {
                    if (target.getPath().contains("2022")) {
                        connection.setRequestProperty("Type", "mp3");
                    }
                } else {
                    connection.setRequestProperty("Type", "mp3");
                }
                // The app's package name is sent as the AppId header on every request.
                connection.setRequestProperty("AppId", getPackageName());

                // Checked before connect(), so no request is sent for a product without an order
                // id.
                if (currentDownload == null || currentDownload.getOrderId() == null) {
                    Log.d("DownloadTask", "Returning early because " + (currentDownload == null ? "mCurrentDownload is null" : "mCurrentDownload has no purchase token"));
                    return null;
                }

                // The order id of the purchase is sent as the PlayToken header.
                connection.setRequestProperty("PlayToken", currentDownload.getOrderId());

                // download the file
                Log.d("DownloadTask", "Connecting...");
                connection.connect();
                // Is -1 when the server sends no length; progress is then never published and the
                // notification stays at 0%.
                int contentLength = connection.getContentLength();
                Log.d("DownloadTask", "... connected, connection length is " + contentLength + " bytes");
                InputStream inputStream = connection.getInputStream();
                input = new BufferedInputStream(inputStream);

                File location = new File(AppStorage.getInstance().getStorageDirectory());
                Log.d("DownloadTask", "Download location is " + location);
                // mkdirs returns false when the directory already exists, so the result is only
                // logged; an unusable directory fails later in FileOutputStream with an
                // IOException.
                boolean was_created = location.mkdirs();
                boolean is_writeable = location.isDirectory() && location.canWrite();
                Log.d("DownloadTask", "Location " + (was_created ? "was created" : "already existed or could not be created") + " and " + (is_writeable ? "is writeable" : "does not exist or is not writeable"));

                File target_file = new File(location, currentDownload.getProductId() + ".zip");
                // Any stale archive from an earlier attempt is removed before writing.
                boolean was_deleted = target_file.delete();
                Log.d("DownloadTask", target_file.getName() + (was_deleted ? " was deleted and will be rewritten" : " will be written"));

                output = new FileOutputStream(target_file);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                Log.d("DownloadTask", "Commencing data read...");

                int zerocount = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;


                    // publishing the progress....
                    if (contentLength > 0) {
                        // The product total * 100 is computed as a long, so large files cannot
                        // overflow; 512000 of 1024000 bytes gives 50.
                        publishProgress((int) (total * 100 / contentLength));
                    }
                    output.write(data, 0, count);

                    // Zero-length reads are counted across the whole download, not consecutively;
                    // on the 500th the download is abandoned and reported as a failure.
                    if (count == 0) {
                        zerocount++;
                    }
                    if (zerocount == 500) {
                        output.close();
                        input.close();
                        inputStream.close();
                        Log.d("DownloadTask", "... but quitting early after encountering " + zerocount + " zeroes in " + total + " bytes");
                        return null;
                    }
                }

                Log.d("DownloadTask", "... completed read, got " + total + " bytes");

                // The archive is fully written and closed before it is reopened for extraction.
                output.flush();
                output.close();
                input.close();
                inputStream.close();

                Log.d("DownloadTask", "Reading zip...");
                zis = new ZipInputStream(new FileInputStream(target_file));
                ZipEntry ze;

                while ((ze = zis.getNextEntry()) != null) {

                    zipEntry = new File(location, ze.getName());
                    String canonicalPath = zipEntry.getCanonicalPath();

                    String canonicalLocation = location.getCanonicalPath();
                    // Canonical paths resolve entries such as "../x" and reject any that would
                    // land outside the storage directory.
                    if (!canonicalPath.startsWith(canonicalLocation)) {
                        throw new SecurityException("Zip entry is outside of the target dir: "
                                + ze.getName());
                    }

                    // Directory entries only create the directory; one that already exists is
                    // accepted.
                    if (ze.isDirectory()) {
                        if (!zipEntry.isDirectory() && !zipEntry.mkdirs()) {
                            throw new IOException("Failed to create directory " + zipEntry);
                        }

                        continue;
                    }

                    File parent = zipEntry.getParentFile();

                    // Creates parent directories for files whose directory entries did not come
                    // earlier in the archive.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }

                    Log.d("DownloadTask", "... found entry " + ze.getName());
                    byte[] buffer = new byte[2048];
                    // An existing file with the same name is overwritten.
                    FileOutputStream fos = new FileOutputStream(zipEntry);
                    bufferedOut = new BufferedOutputStream(fos, buffer.length);
                    int size;
                    while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                        bufferedOut.write(buffer, 0, size);
                    }

                    bufferedOut.flush();
                    bufferedOut.close();
                    Log.d("DownloadTask", "... finished reading entry " + ze.getName());
                    zis.closeEntry();
                    fos.close();
                    // Cleared after each complete entry so the catch block deletes only a partly
                    // written one.
                    zipEntry = null;
                }

                zis.close();
                // Once everything is extracted the archive is deleted and only the unpacked files
                // remain.
                target_file.delete();
                // "done" is the only value that onFinished treats as success.
                return "done";
            } catch (IOException e) {
                Log.e("DownloadTask", "Error downloading or unzipping files", e);
                // Closes whichever streams were opened, skipping nulls and ignoring errors from
                // close.
                for (Closeable stream : new Closeable[] {input, output, bufferedOut, zis}) {
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException closeError) {
                    }
                }
                if (zipEntry != null) {
                    // a partly written entry would count as a downloaded track
                    zipEntry.delete();
                }
                return null;
            }
        }

        protected void onFinished(String result) {
            // Set before the callbacks so isDownloadFinished is already true when they call
            // startNextDownload.
            finished = true;
            if (result != null && result.equals("done")) {
                onDownloadSuccess();
            } else {
                onDownloadFailure();
            }
        }

        public boolean isFinished() {
            return finished;
        }

        protected void reportProgress(Integer... values) {
            // values[0] is the percentage published from doInBackground.
            showProgressNotification(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            onFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }
}
