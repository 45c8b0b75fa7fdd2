/*
 * Runs the app's start under Robolectric. It waits for the Application to copy the demo tracks
 * into app storage, checks each file and that every available piece is ready, then lets the splash
 * screen's timer open MainActivity. It then collects the practice screen's visible texts, prints
 * them and saves a PNG drawn from the decor view. PracticeScreenTest also calls restartApp, to run
 * Application.onCreate again with a fresh copy.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.model.Piece;
import app.repository.PieceRepository;
import app.storage.AppStorage;

/** The app's start: the Application copies the demo pieces, the splash screen opens the practice screen.
 *  Run alone (README) it is the launcher: it saves target/start-screen.png and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Waits for the Application's copy task, which runs on AsyncTask's own threads. */
    static void awaitDemoPieces() throws InterruptedException {
        // Only the example piece's ready flag is polled, up to 200 times 25 ms (5 s). The main
        // looper is then idled so that anything the copy posted runs.
        Piece example = PieceRepository.getInstance().findPieceByTrackId("example");
        for (int i = 0; i < 200 && !example.isReady(); i++) Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the Application again: the (static) pieces outlive an earlier test's copied tracks, so it copies anew. */
    static void restartApp() throws InterruptedException {
        // Clearing every ready flag first makes awaitDemoPieces wait for the new copy instead of
        // returning at once.
        for (Object piece : PieceRepository.getInstance().getPieces()) ((Piece) piece).setReady(false);
        RuntimeEnvironment.getApplication().onCreate();
        awaitDemoPieces();
    }

    @Test
    public void startCopiesDemoPiecesAndLandsOnPracticeScreen() throws Exception {
        awaitDemoPieces();
        File storage = new File(AppStorage.getInstance().getStorageDirectory());
        for (String name : new String[] {"example_melody.mp3", "example_accomp.mp3",
                "example_quantized_melody.mp3", "example_quantized_accomp.mp3",
                "demo_gavotte_melody.mp3", "demo_gavotte_accomp.mp3"})
            assertTrue(name, new File(storage, name).isFile());
        for (Object piece : PieceRepository.getInstance().getAvailablePieces())
            assertTrue(((Piece) piece).getTrackId(), ((Piece) piece).isReady());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started until the main looper advances; idling 1000 ms of looper time runs
        // the splash screen's delayed start.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash screen sent, so any extras it carries reach the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + main.getClass().getSimpleName() + " " + texts);
        assertTrue(texts.toString(), texts.size() > 0);

        // createBitmap rejects a zero width or height, so this relies on setup having laid out the
        // window; the NATIVE graphics mode lets the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Invisible and gone subtrees are skipped entirely, so hidden text is never reported;
        // empty TextViews are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
