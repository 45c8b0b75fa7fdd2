/*
 * Lazily created singleton that hands out practice services. One PieceLog is built with the
 * singleton and shared by every caller. Each request for a SelectionStore or a TrackRepository
 * builds a new object around the given context.
 */
package services;

import android.content.Context;

import app.practice.HandPreferenceStore;
import app.practice.MetadataExtractor;
import app.practice.PieceLog;
import app.practice.PracticeTrackProvider;
import app.practice.SelectionStore;
import app.practice.TrackRepository;

public class AppServices {
    private static AppServices instance;
    /**
     * PracticeTrackProvider is the PieceLog implementation, created once at field initialization.
     */
    private final PieceLog pieceLog = new PracticeTrackProvider();

    public static AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    public PieceLog getPieceLog() {
        return pieceLog;
    }

    public SelectionStore getSelectionStore(Context context) {
        return new HandPreferenceStore(context);
    }

    public TrackRepository getTrackRepository(Context context) {
        return new MetadataExtractor(context);
    }
}
