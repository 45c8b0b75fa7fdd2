/*
 * Bound service that exposes the AudioPlayer from AudioPlayer.getInstance to clients through
 * ServiceBinder. Most binder methods forward to the player and check it for null first; queries
 * then return 0 or false. On Android O and later, onCreate creates one silent notification
 * channel. Clients pass a notification builder to attachNotification, which puts the service in
 * the foreground under that channel. An ACTION_STOP start command stops playback through the
 * PlaybackController and leaves the foreground, as does onDestroy. onStartCommand returns
 * START_STICKY, so the system may restart the service with a null intent.
 */
package org.ixvatec.violinpracticepartner.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import notifications.NotificationChannels;
import notifications.NotificationSetup;

import app.player.AudioPlayer;
import services.PlayerServices;
import res.StringIds;

public class AudioService extends Service {

    /**
     * Created on the first bind and handed out again on every later bind.
     */
    private Binder binder;
    private AudioPlayer player;

    /**
     * Set after every call to startForegroundNotification and cleared by stopForegroundService;
     * nothing else in this class writes it.
     */
    private boolean isForeground = false;
    /**
     * Stays empty until createNotificationChannel runs, which only happens on Android O and later.
     */
    private String channelId = "";

    private void stopForegroundService() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        isForeground = false;
    }

    private String createNotificationChannel() {
        // Repeat calls return the id that already exists instead of registering the channel again.
        if (!"".equals(channelId)) {
            return channelId;
        }

        channelId = "audio_service";
        String appName = getString(StringIds.notification_channel_name);
        NotificationSetup.prepare();

        NotificationChannel chan = NotificationChannels.create(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setDescription(getString(StringIds.notification_channel_description));
        chan.enableVibration(false);
        chan.enableLights(false);
        // With sound, vibration and lights all off, the playback notification never makes any
        // noise.
        chan.setSound(null, null);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    private void startForegroundNotification(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Both branches use notification id 258; from Android R the media playback type is
                // declared as well.
                startForeground(258, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(258, notification);
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ex instanceof ForegroundServiceStartNotAllowedException) {
                    Log.d("error", ex.getLocalizedMessage());
                }
            }
        }
        isForeground = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new ServiceBinder(this);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is obtained once at creation and shared by every binder call.
        player = AudioPlayer.getInstance(this);
        // NotificationChannel exists only from Android O, so on older versions channelId is left
        // as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the foreground state so the notification does not outlive the service.
        stopForegroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check covers sticky restarts, which deliver a null intent; every action other
        // than ACTION_STOP is ignored.
        if (intent != null && "ACTION_STOP".equals(intent.getAction())) {
            if (player != null) {
                PlayerServices.getInstance().getPlaybackController().stop(); // resets the player to the loop start and tells the screen
            }

            // Stop the foreground service.
            stopForegroundService();
        }
        return START_STICKY;
    }

    /**
     * Inner class, so every method reaches the outer player and channelId directly.
     */
    public class ServiceBinder extends Binder {

        private AudioService service;

        ServiceBinder(AudioService service) {
            this.service = service;
        }

        public void setLoopRange(float start, float end) {
            if (player != null) {
                player.setLoopRange(start, end);
            }
        }

        public int getDurationMillis() {
            return player == null ? 0 : player.getDurationMillis();
        }

        public int getPartCount() {
            return player == null ? 0 : player.getPartCount();
        }

        public void setVolume(int part, int volume) {
            Log.d("volume", String.valueOf(part));
            // Parts at or past the player's part count are ignored; with 2 parts, part 2 does
            // nothing.
            if (player != null && part < getPartCount()) {
                player.setPartVolume(part, volume);
            }
        }

        public double getPositionMillis() {
            return player == null ? 0 : player.getPositionMillis();
        }

        public void seekTo(double percent) {
            if (player != null) {
                player.seekTo(percent);
            }
        }

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        public void setSpeed(double speed) {
            if (player != null) {
                player.setTempo(speed);
            }
        }

        public void setPlaying(boolean playing) {
            if (player != null) {
                player.setPlaying(playing);
            }
        }

        public void stopPlaying() {
            if (player != null) {
                player.stopPlaying();
            }
        }

        public void restartLoop() {
            if (player != null) {
                player.scheduleLoopRestart();
            }
        }

        public boolean isReady() {
            return player != null && player.isReady();
        }

        /**
         * The channel id is applied before build() so the notification lands on the channel
         * created in onCreate.
         */
        public void attachNotification(NotificationCompat.Builder builder) {
            builder.setChannelId(channelId);
            startForegroundNotification(builder.build());
        }

        public void loadPiece(String playableId, String[] parts, int[] volumes, int[] offsets, double position, boolean play) {
            // The primitive arrays are copied into Integer arrays for player.load; the copies are
            // made even when player is null.
            Integer[] volumeBoxes = new Integer[volumes.length];
            int j = 0;
            for (int volume : volumes) {
                volumeBoxes[j++] = volume;
            }

            Integer[] offsetBoxes = new Integer[offsets.length];
            j = 0;
            for (int offset : offsets) {
                offsetBoxes[j++] = offset;
            }

            if (player != null) {
                player.load(playableId, parts, volumeBoxes, offsetBoxes, position, play);
            }
        }

        /**
         * Sends the player back to its loop start through resetToLoopStart, while stopPlaying
         * calls the player's stopPlaying.
         */
        public void stopPlayback() {
            if (player != null) {
                player.resetToLoopStart();
            }
        }

        /**
         * Lets bound clients leave the foreground without stopping the service.
         */
        public void stopForegroundService() {
            AudioService.this.stopForegroundService();
        }
    }
}
