/*
 * Implements PlaybackController by forwarding calls to the binder that AudioService hands back
 * once the constructor's bindService connects. Until then, and after dispose, every call that
 * needs the binder returns early, and position and duration read as 0. The controller's own
 * playing and paused flags record what was last asked for, and only play, pause and stop (through
 * halt) change them. While playing, a Runnable on the main looper passes the loaded AudioInfo to
 * each listener every 500 ms. Loop bounds are kept as percentages and are converted to
 * milliseconds of the binder's duration whenever either end changes.
 */
package app.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import org.ixvatec.violinpracticepartner.service.AudioService;

import app.model.AudioInfo;
import res.DrawableIds;
import res.StringIds;

/** Drives the AudioService's player through its binder; without a binder (not bound) calls do nothing. */
public class ServicePlaybackController implements PlaybackController {

    private final Context context;
    /**
     * Notified in insertion order, on the thread that calls play, pause, stop or load, and on the
     * main looper from the updater; release empties the list.
     */
    private final List<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the updater runs on the main thread whichever thread built the
     * controller.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected or dispose; null means
     * unbound.
     */
    private AudioService.ServiceBinder binder;
    private AudioInfo info;
    private boolean playing;
    private boolean paused;
    private boolean loading;
    /**
     * Whether playback was running when pauseInBackground was called, so that resumeFromBackground
     * restarts only in that case.
     */
    private boolean pausedInBackground;
    private int loopStart;
    /**
     * In percent of the duration; reset restores 0 and 100, and setLoopEnd treats any value of 99
     * or more as the end of the piece.
     */
    private int loopEnd = 100;
    private ServiceConnection connection;

    /**
     * Re-posts itself every 500 ms while playing is true; once pause or stop clears the flag, the
     * next run returns without re-posting, which ends the cycle.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // While a load is under way the listeners are not told, but the polling carries on.
            if (!loading) {
                for (PlaybackListener listener : listeners) {
                    listener.onPlaybackUpdate(info);
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    public ServicePlaybackController(Context context) {
        this.context = context;
        // The connection is kept so that dispose can unbind it. The binder arrives later on the
        // main thread, so a call made right after construction finds it null.
        context.bindService(new Intent(context, AudioService.class), connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (AudioService.ServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shared tail of pause and stop: pause true leaves isPaused true, pause false makes isStopped
     * true. Its callers check binder first, because this method dereferences it.
     */
    private void halt(boolean pause) {
        playing = false;
        paused = pause;
        binder.stopForegroundService();
        for (PlaybackListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void play() {
        if (binder == null) {
            return;
        }
        binder.setPlaying(true);
        // Reading the state back after the request is how an empty player is detected; in that
        // case no flag, notification or listener changes.
        if (!binder.isPlaying()) {
            return; // nothing loaded
        }
        playing = true;
        paused = false;
        // Uses info, so a piece must have been loaded first; the Stop action's PendingIntent
        // starts AudioService with the action ACTION_STOP.
        binder.attachNotification(new NotificationCompat.Builder(context, "audio_service")
                .setSmallIcon(DrawableIds.notification_icon)
                .setContentTitle(context.getString(StringIds.notification_channel_name))
                .setContentText(info.getDisplayName())
                .addAction(DrawableIds.notification_icon, context.getString(StringIds.notification_stop), PendingIntent.getService(context, 0,
                        new Intent(context, AudioService.class).setAction("ACTION_STOP"), PendingIntent.FLAG_IMMUTABLE)));
        for (PlaybackListener listener : listeners) {
            listener.onStart();
        }
        // Removing before posting keeps a second play from starting a second updater chain, which
        // would double the update rate.
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    @Override
    public void pause() {
        if (binder != null) {
            binder.setPlaying(false);
            halt(true);
        }
    }

    @Override
    public void stop() {
        if (binder != null) {
            binder.stopPlayback();
            halt(false);
        }
    }

    @Override
    public void pauseInBackground() {
        // Captured before pause, because pause clears playing.
        pausedInBackground = playing;
        pause();
    }

    @Override
    public void resumeFromBackground() {
        if (pausedInBackground) {
            play();
        }
        // Cleared either way, so a later resume with no new background pause does nothing.
        pausedInBackground = false;
    }

    @Override
    public void load(AudioInfo info, List<String> paths, int[] volumes, int start, boolean play) {
        this.info = info;
        if (binder != null) {
            if (play) binder.stopPlayback(); // stops the playing parts at the loop start before the load
            // The paths become an array in list order, passed with the caller's volumes and a
            // zero-filled int array of the same length; playback is asked for only afterwards,
            // through setPlaying.
            binder.loadPiece(info.getDisplayName(), paths.toArray(new String[0]), volumes, new int[paths.size()], start, false);
            if (play) binder.setPlaying(true);
        }
        // Listeners hear of the new info even when no binder is bound.
        for (PlaybackListener listener : listeners) {
            listener.onPlaybackUpdate(info);
        }
    }

    @Override
    public void reset() {
        loopStart = 0;
        loopEnd = 100;
        if (binder != null) binder.setLoopRange(0, 0); // an end of 0 loops to the end of the piece
    }

    @Override
    public void setLoopStart(int percent) {
        loopStart = percent;
        // Sends both ends again, because the binder's range call always takes the start and the
        // end together.
        setLoopEnd(loopEnd);
    }

    @Override
    public void setLoopEnd(int percent) {
        // Example with a 6000 ms piece: loopStart 50 and loopEnd 78 give a range of 3000 to 4680
        // ms, while loopEnd 100 sends 0. The integer product of percent and duration is divided by
        // 100f.
        loopEnd = percent;
        // the end slider's maximum (99) loops to the end of the piece, as an end of 0 does
        if (binder != null) binder.setLoopRange(loopStart * getDuration() / 100f, loopEnd >= 99 ? 0 : loopEnd * getDuration() / 100f);
    }

    @Override
    public void restartLoop() {
        if (binder != null) binder.restartLoop();
    }

    @Override
    public void prepareSeek() {
        // Halts output before a seek; the controller's playing flag stays set, so the updater
        // keeps running.
        if (binder != null) binder.stopPlaying();
    }

    @Override
    public void seekTo(int percent) {
        if (binder != null) binder.seekTo(percent);
    }

    @Override
    public void setTempo(double tempo) {
        if (binder != null) binder.setSpeed(tempo);
    }

    @Override
    public void setPartVolume(int part, int volume) {
        if (binder != null) binder.setVolume(part, volume);
    }

    @Override
    public int getDuration() {
        return binder == null ? 0 : binder.getDurationMillis();
    }

    @Override
    public double getCurrentPosition() {
        return binder == null ? 0 : binder.getPositionMillis();
    }

    @Override
    public int getProgressPosition() {
        int duration = getDuration();
        // Example: 3540 ms of 6000 ms gives 59. A zero duration (unbound or nothing loaded) gives
        // 0 instead of dividing by zero.
        return duration == 0 ? 0 : (int) (getCurrentPosition() * 100 / duration);
    }

    @Override
    public double getPositionSeconds() {
        return getCurrentPosition() / 1000;
    }

    @Override
    public double getDurationSeconds() {
        // Dividing by 1000.0 keeps the fraction that an int division would drop: 6500 ms gives
        // 6.5.
        return getDuration() / 1000.0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isStopped() {
        // Before any play both flags are false, so a new controller reports stopped.
        return !playing && !paused;
    }

    @Override
    public boolean isReady() {
        return binder != null;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void release() {
        listeners.clear();
        // Removing the updater ends the polling even while playing is still true; the binding
        // lasts until dispose.
        handler.removeCallbacks(updater);
    }

    @Override
    public void start() {
        play();
    }

    @Override
    public void finish() {
        stop();
    }

    @Override
    public void dispose() {
        release();
        context.unbindService(connection);
        // unbindService does not call onServiceDisconnected, so the binder is cleared here and
        // later calls take the unbound path.
        binder = null;
    }

    /**
     * This member and the ones below have no effect here; loop, volume and speed go through
     * setLoopRange, setPartVolume and setTempo instead.
     */
    @Override
    public void setLooping(boolean looping) { }

    @Override
    public void setVolume(double volume) { }

    @Override
    public void setSpeed(int speed) { }

    @Override
    public void setPriority(int priority) { }

    @Override
    public void setBufferSize(int bufferSize) { }

    @Override
    public int getBufferSize() {
        return 0;
    }

    @Override
    public void clearBuffers() { }

    @Override
    public void prepare() { }
}
