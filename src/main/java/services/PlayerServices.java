/*
 * Singleton holding one PlaybackController, a ServicePlaybackController built from the context
 * passed to initialize.
 */
package services;

import android.content.Context;

import app.player.PlaybackController;
import app.player.ServicePlaybackController;

public class PlayerServices {
    private static PlayerServices instance;
    private PlaybackController playbackController;

    public static PlayerServices getInstance() {
        if (instance == null) {
            instance = new PlayerServices();
        }
        return instance;
    }

    public void initialize(Context context) {
        playbackController = new ServicePlaybackController(context);
    }

    /**
     * Returns null until initialize runs, and each initialize call replaces the controller.
     */
    public PlaybackController getPlaybackController() {
        return playbackController;
    }
}
