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

    void load(AudioInfo info, List<String> paths, int[] values, int start, boolean play) throws AudioFormatNotSupportedException;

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

    public interface PlaybackListener {
        void onStart();

        void onStop();

        void onFinish();

        void onError();

        void onPlaybackUpdate(AudioInfo info);
    }

}
