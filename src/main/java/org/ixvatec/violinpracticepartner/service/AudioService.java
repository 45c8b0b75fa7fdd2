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

    private Binder binder;
    private AudioPlayer player;

    private boolean isForeground = false;
    private String channelId = "";

    private void stopForegroundService() {
        stopForeground(true);
        isForeground = false;
    }

    private String createNotificationChannel2() {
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
        chan.setSound(null, null);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return channelId;
    }

    private void startForegroundNotification(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                startForeground(258, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(258, notification);
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= 31) {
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
        player = AudioPlayer.getInstance(this);
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = createNotificationChannel2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForegroundService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ACTION_STOP".equals(intent.getAction())) {
            if (player != null) {
                PlayerServices.getInstance().getPlaybackController().stop(); // resets the player to the loop start and tells the screen
            }

            // Stop the foreground service.
            stopForegroundService();
        }
        return START_STICKY;
    }

    public class ServiceBinder extends Binder {

        private AudioService service;

        ServiceBinder(AudioService service) {
            this.service = service;
        }

        public void setBalance(float left, float right) {
            if (player != null) {
                player.setLoopRange(left, right);
            }
        }

        public int getPosition() {
            return player == null ? 0 : player.getDurationMillis();
        }

        public int getVolume() {
            return player == null ? 0 : player.getPartCount();
        }

        public void setVolume(int i, int value) {
            Log.d("volume", String.valueOf(i));
            if (player != null && i < getVolume()) {
                player.setPartVolume(i, value);
            }
        }

        public double getTempo() {
            return player == null ? 0 : player.getPositionMillis();
        }

        public void setTempo(double tempo) {
            if (player != null) {
                player.seekTo(tempo);
            }
        }

        public boolean isLooping() {
            return player != null && player.isPlaying();
        }

        public void setSpeed(double speed) {
            if (player != null) {
                player.setGain(speed);
            }
        }

        public void setLooping(boolean looping) {
            if (player != null) {
                player.setPlaying(looping);
            }
        }

        public void startPlayback() {
            if (player != null) {
                player.stopPlaying();
            }
        }

        public void reset() {
            if (player != null) {
                player.scheduleLoopRestart();
            }
        }

        public boolean isPlaying() {
            return player != null && player.isReady();
        }

        public void attachNotification(NotificationCompat.Builder builder) {
            builder.setChannelId(channelId);
            startForegroundNotification(builder.build());
        }

        public void loadPiece(String playableId, String[] parts, int[] volumes, int[] sortOrders, double tempo, boolean enabled) {
            Integer[] volumeBoxes = new Integer[volumes.length];
            int j = 0;
            for (int volume : volumes) {
                volumeBoxes[j++] = volume;
            }

            Integer[] sortOrderBoxes = new Integer[sortOrders.length];
            j = 0;
            for (int sortOrder : sortOrders) {
                sortOrderBoxes[j++] = sortOrder;
            }

            if (player != null) {
                player.load(playableId, parts, volumeBoxes, sortOrderBoxes, tempo, enabled);
            }
        }

        public void stopPlayback() {
            if (player != null) {
                player.resetToLoopStart();
            }
        }

        public void stopForegroundService() {
            AudioService.this.stopForegroundService();
        }
    }
}
