/*
 * Sets up app-wide services when the process starts, then copies bundled demo audio from the APK
 * assets into app storage on a background task. onCreate turns on crash reporting, fetches a
 * messaging token, and keeps the application context in a static field. It then takes the piece
 * log from AppServices, initialises the player, creates the repository singletons and the shop
 * controller, and finally starts CopyPiecesTask. The task walks the available pieces and skips
 * those already ready. For each remaining piece it copies the track files the piece log names,
 * then asks the log to update that piece's track state. A failure on one piece is logged and the
 * loop continues with the next.
 */
package org.ixvatec.violinpracticepartner;

import app.model.Piece;
import app.repository.GradeRepository;
import app.repository.PieceRepository;
import app.repository.ProductRepository;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ixvatec.violinpracticepartner.service.MessageHandlerService;

import services.AppServices;
import services.PlayerServices;

import app.practice.PieceLog;

import app.storage.AppStorage;

import shop.ShopController;

public class PracticePartnerApplication extends Application {

    public PracticePartnerApplication() {

    }

    /**
     * The String parameters are ignored. The result is "done" once every piece has been tried, or
     * null if listing the pieces itself throws.
     */
    private static class CopyPiecesTask extends AsyncTask<String, String, String> {

        private AssetManager assets;
        private PieceLog pieceLog;

        CopyPiecesTask (AssetManager assets, PieceLog pieceLog) {
            this.assets = assets;
            this.pieceLog = pieceLog;
        }

        // Copies a bundled asset into the pieces directory unless it is already there
        private void copyAsset (String name) {
            // If the storage path exists but is not a directory, it is deleted so that mkdirs can
            // create the directory in its place. When the path is missing or already a directory,
            // delete and mkdirs simply return false.
            File destDir = new File(AppStorage.getInstance().getStorageDirectory());
            if (!destDir.isDirectory())
                destDir.delete();
            destDir.mkdirs();

            File destFile = new File(destDir, name);

            // An existing file is never overwritten. A track name shared by several pieces is
            // therefore copied only once, and a relaunch copies only the files still missing.
            if (!destFile.exists()) {
                try (InputStream instream = assets.open(name);
                     OutputStream outstream = new FileOutputStream(destFile)) {
                    // Streams in 1024-byte chunks until read returns -1 at end of input. Writing
                    // only count bytes keeps a short final read from adding stale buffer contents.
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = instream.read(buffer)) != -1)
                        outstream.write(buffer, 0, count);
                } catch (Exception ex) {
                    // a partly written copy would count as copied on later launches
                    destFile.delete();
                    // Rethrown so that the per-piece catch in doInBackground logs the failure and
                    // skips updateTrackState for that piece.
                    throw new RuntimeException(ex);
                }
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                List<Piece> pieces = PieceRepository.getInstance().getAvailablePieces();
                for (Piece piece : pieces) {
                    // Pieces already marked ready need no copying.
                    if (piece.isReady())
                        continue;

                    try {
                        List<String> sounds = pieceLog.getTracks(piece, "performance");
                        for (String name : sounds) {
                            copyAsset(name);
                        }

                        // Pieces with a subtitle also need their quantized tracks copied.
                        if (piece.hasSubtitle()) {
                            sounds = pieceLog.getTracks(piece, "quantized");
                            for (String name : sounds)
                                copyAsset(name);
                        }
                        // Reached only when every copyAsset call for this piece succeeded.
                        pieceLog.updateTrackState(piece);
                    }
                    catch (Exception e) {
                        Log.e("CopyPiecesTask", "Failed to copy demo piece: " + piece.getName(), e);
                    }
                }

                return "done";
            } catch (Exception e) {
                Log.e("CopyPiecesTask", "Failed to copy demo pieces", e);
                return null;
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        MessageHandlerService.fetchToken();
        // Static so that code without a Context can reach it. It is null until onCreate reaches
        // this line.
        applicationContext = getApplicationContext();

        // Must be assigned before copyDemoPieces, which passes it to the task.
        pieceLog = AppServices.getInstance().getPieceLog();

        PlayerServices.getInstance().initialize(this);

        // Runs before copyDemoPieces, so the repository singletons are first created on the main
        // thread rather than from the task's background thread.
        initLibraries();

        copyDemoPieces();
    }

    private void copyDemoPieces() {
        CopyPiecesTask task = new CopyPiecesTask(getAssets(), pieceLog);
        // The empty-string argument is not read by doInBackground.
        task.execute("");
    }

    private void initLibraries() {
        // Called only for the side effect of creating each singleton; the returned instances are
        // discarded.
        PieceRepository.getInstance();
        ProductRepository.getInstance();
        GradeRepository.getInstance();
        ShopController.initialize(this);

    }

    private PieceLog pieceLog;
    public static Context applicationContext;

}
