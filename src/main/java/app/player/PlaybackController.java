/*
 * Declares the contract of a playback engine for multi-part audio. Callers load an AudioInfo with
 * its part file paths, per-part volumes and a start value, then drive the lifecycle and adjust
 * tempo, speed, looping, seeking and buffering. Seek and loop points are taken as integer
 * percents. PlaybackListener is the callback side, through which the engine reports starts, stops,
 * finishing, errors and position updates.
 */
package app.player;

import java.util.List;

import org.ixvatec.violinpracticepartner.exception.AudioFormatNotSupportedException;

import app.model.AudioInfo;

public interface PlaybackController {
    void start();

    void stop();

    void pause();

    void play();

    void finish();

    void reset();

    void dispose();

    double getPositionSeconds();

    double getDurationSeconds();

    boolean isPlaying();

    boolean isReady();

    boolean isDone();

    /**
     * Fails with AudioFormatNotSupportedException when the given audio cannot be played.
     */
    void load(AudioInfo info, List<String> paths, int[] volumes, int start, boolean play) throws AudioFormatNotSupportedException;

    void addListener(PlaybackListener listener);

    void setLooping(boolean looping);

    void setVolume(double volume);

    void setSpeed(int speed);

    void setPriority(int priority);

    void setPartVolume(int part, int volume);

    void setBufferSize(int bufferSize);

    int getBufferSize();

    void clearBuffers();

    void prepare();

    void release();

    boolean isStopped();

    boolean isPaused();

    void setTempo(double tempo);

    int getDuration();

    double getCurrentPosition();

    int getProgressPosition();

    void prepareSeek();

    void seekTo(int percent);

    void setLoopStart(int percent);

    void setLoopEnd(int percent);

    void restartLoop();

    void setLoading(boolean loading);

    void pauseInBackground();

    void resumeFromBackground();

    public interface PlaybackListener {
        void onStart();

        void onStop();

        void onFinish();

        void onError();

        void onPlaybackUpdate(AudioInfo info);
    }

}
