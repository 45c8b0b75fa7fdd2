/*
 * Drives the practice screen end to end through touches and clicks, and judges playback by what
 * reaches Robolectric's AudioTracks. A listener estimates each written buffer's tone from its zero
 * crossings and tallies bytes per tone, the set of tracks written to, and a running byte count.
 * Before each test a real AudioService is created and registered for binding, the Application is
 * restarted so that it binds, and the splash screen leads to MainActivity; afterwards the activity
 * is closed and the tempo reset. Audio runs on its own threads while the main looper is paused, so
 * the waits combine Thread.sleep with idling the looper.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.MenuActivity;
import org.ixvatec.violinpracticepartner.activity.SplashActivity;
import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;
import org.ixvatec.violinpracticepartner.service.AudioService;
import org.ixvatec.violinpracticepartner.view.SeekBarWithLoop;
import org.ixvatec.violinpracticepartner.view.ToggleImageButton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import app.fragments.PracticeFragment;
import app.model.Piece;
import app.player.PlaybackController;
import app.repository.PieceRepository;
import res.Ids;
import services.PlayerServices;

/** The practice screen from the app's start, on the demo piece "example" (6 s sine tracks: melody 586 Hz,
 *  accompaniment 293 Hz; quantized 439 / 219 Hz): PracticeFragment -> ServicePlaybackController ->
 *  AudioService -> AudioPlayer -> TarsosDSP -> its Android stand-ins -> AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Total PCM bytes written to any AudioTrack; play, settle and the stop checks compare it
     * before and after.
     */
    private final AtomicLong written = new AtomicLong();
    /** Bytes written to the AudioTracks by tone (Hz, 0 when silent), and the tracks written to. */
    private final Map<Integer, Long> tones = new ConcurrentHashMap<>();
    /**
     * Each AudioTrack written to is added, so its size counts track loads; one load of the two
     * parts adds 2.
     */
    private final Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
    /** A tone (Hz) whose AudioTrack takes 50 ms for each buffer, as a slow output would. */
    private volatile int slowTone;
    private ServiceController<AudioService> service;
    private ActivityController<MainActivity> main;

    @Before
    public void startApp() throws Exception {
        Intent bind = new Intent(app, AudioService.class);
        // The created service's onBind result is registered with the shadow application, so
        // bindService calls for AudioService connect to this instance.
        service = Robolectric.buildService(AudioService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.get().onBind(bind));
        // The Application bound AudioService before the binder was registered: start it again, so that it binds.
        AppStartTest.restartApp();
        // Runs on the audio threads for each write. Parking for 50 ms when a buffer's tone is
        // within 40 Hz of slowTone slows only that part's output.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            int hz = tone(pcm);
            if (slowTone > 0 && Math.abs(hz - slowTone) <= 40) LockSupport.parkNanos(50_000_000L);
            tones.merge(hz, (long) pcm.length, Long::sum);
            tracks.add(track);
            written.addAndGet(pcm.length);
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1000 ms of looper time lets the splash screen's delayed start fire before its intent is
        // read.
        idle(1000);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @After
    public void closeApp() {
        // Some tests destroy the activity themselves; it is closed here only if they did not.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
        player().setTempo(1); // the AudioPlayer outlives the test
    }

    private static PlaybackController player() {
        return PlayerServices.getInstance().getPlaybackController();
    }

    /**
     * Reads 16-bit little-endian samples and counts sign changes between neighbours. Each cycle
     * crosses zero twice, so at 44100 samples per second the tone is crossings × 44100 / (2n).
     * Example: n = 4410 (0.1 s) with 117 crossings gives 117 × 44100 / 8820 = 585 Hz.
     */
    private static int tone(byte[] pcm) {
        int crossings = 0, n = pcm.length / 2;
        boolean silent = true;
        for (int i = 1; i < n; i++) {
            short a = (short) ((pcm[2 * i - 2] & 0xff) | pcm[2 * i - 1] << 8), b = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
            // Any nonzero sample among the first n − 1 makes the buffer non-silent; an all-zero
            // buffer is reported as tone 0.
            silent &= a == 0;
            if ((a < 0) != (b < 0)) crossings++;
        }
        return silent ? 0 : crossings * 44100 / (2 * n);
    }

    /** Bytes written at about hz (0: silent buffers). */
    private long heard(int hz) {
        long bytes = 0;
        for (Map.Entry<Integer, Long> e : tones.entrySet())
            if (Math.abs(e.getKey() - hz) <= (hz == 0 ? 0 : 40)) bytes += e.getValue();
        return bytes;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Bounded polling: the audio runs on its own threads, the screen on the (paused) main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms sleep plus 25 ms of looper time, about 5 s of real time, and
        // then it fails if the condition is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits, without running the main looper (so no loop restart), until the audio threads stop writing. */
    private long settle() throws InterruptedException {
        // Returns the byte count once 300 ms of sleep pass with no new bytes.
        long before;
        do {
            before = written.get();
            Thread.sleep(300);
        } while (written.get() != before);
        return before;
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * All three events share one timestamp. The move to (x1, y1) before the up lets sliders and
     * the seek bar follow a drag, and an up outside the view cancels its click.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void tap(View v) {
        // A drag that never leaves (1, 1), which a view takes as a click.
        drag(v, 1, 1, 1, 1);
    }

    private void play() throws InterruptedException {
        tap(view(Ids.play_button));
        // Returns only when the first PCM bytes reach an AudioTrack, not just when the button has
        // been tapped.
        await(() -> written.get() > 0);
    }

    /** The title opens Your pieces; a recent piece's row reaches the running practice screen (singleTask). */
    private void openPiece(int row) {
        // The practice screen is paused and stopped, as it would be behind YourPiecesActivity,
        // before that screen is built from the intent.
        view(Ids.piece_title).performClick();
        Intent pieces = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(YourPiecesActivity.class.getName(), pieces.getComponent().getClassName());
        main.pause().stop();
        // Child row + 1 is clicked, so the container's first child is skipped and row 0 is the
        // first piece row.
        YourPiecesActivity home = Robolectric.buildActivity(YourPiecesActivity.class, pieces).setup().get();
        ((ViewGroup) home.findViewById(Ids.PIECES_CONTAINER)).getChildAt(row + 1).findViewById(Ids.PLAY_AREA).performClick();
        backToMain(shadowOf(home).getNextStartedActivity());
    }

    private void backToMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // restart, newIntent and resume reproduce how the running activity receives the intent;
        // 200 ms of looper time lets the screen load the piece.
        main.restart().newIntent(intent).resume();
        idle(200);
    }

    @Test
    public void openingAPieceShowsItAndMarksItRecentlyPlayed() {
        // With the gavotte first in the recent list, row 1 opens example, which must afterwards be
        // first.
        app.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putString("RecentlyPlayed", "demo_gavotte|example").commit();
        openPiece(1);
        assertEquals("Twinkle, Twinkle, Little Star", text(Ids.piece_title));
        // The 6 s demo track is shown as 0:06.
        assertEquals("0:06", text(Ids.total_time));
        assertNotNull(((ImageView) view(Ids.cover_image)).getDrawable());
        assertEquals("example", ((Piece) PieceRepository.getInstance().getRecentPieces().get(0)).getTrackId());
    }

    @Test
    public void pieceIntentOpensThePieceWhenThePracticeScreenIsNotRunning() {
        // This time MainActivity starts fresh with the piece extra instead of receiving a new
        // intent.
        main.pause().stop();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_PIECE_ID, "demo_gavotte")).setup();
        idle(200);
        assertEquals("Gavotte", text(Ids.piece_title));
    }

    @Test
    public void playButtonPlaysAndPauses() throws Exception {
        openPiece(0);
        drag(view(Ids.play_button), 1, 1, 1, -100); // released outside the button: no click
        assertFalse(player().isPlaying());
        play();
        // 250 to 350 ms after the start the screen shows the button checked (play): tap when it shows pause
        await(() -> text(Ids.current_time).equals("0:01") && !((ToggleImageButton) view(Ids.play_button)).isChecked());
        // Tapping while the button shows pause pauses playback; once the writes settle, 300 ms
        // more must add no bytes.
        tap(view(Ids.play_button));
        long paused = settle();
        Thread.sleep(300);
        assertEquals(paused, written.get());
        assertTrue(player().isPaused());
    }

    @Test
    public void reloadButtonStopsAtTheLoopStart() throws Exception {
        openPiece(0);
        play();
        await(() -> text(Ids.current_time).equals("0:01"));
        // Reload goes back to the loop start, 0:00 with the default loop; the extra 500 ms of
        // looper time checks that nothing starts playback again.
        view(Ids.reload_button).performClick();
        long stopped = settle();
        idle(500);
        assertEquals("0:00", text(Ids.current_time));
        assertEquals(stopped, written.get());
    }

    @Test
    public void seekBarSeeksAndPlaybackRestartsAtTheLoopStart() throws Exception {
        openPiece(0);
        SeekBar bar = (SeekBar) view(Ids.seekbar);
        // The touch lands at 60 % of the track width between the paddings, which the bar reads as
        // 59.
        drag(bar, 1, 1, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f, 1);
        idle(200);
        assertEquals(59, bar.getProgress());
        assertEquals("0:03", text(Ids.current_time)); // 3.54 s

        // sliders to 50 % and 78 %: a loop from 3 s to 4.7 s, which ends at 4 s (AudioPlayer checks the loop end
        // in whole seconds)
        View from = view(Ids.from_slider), thumb = from.findViewById(Ids.slider_icon);
        int[] at = new int[2];
        thumb.getLocationOnScreen(at);
        // Grabs the thumb just inside its corner and drops it just past the slider's middle.
        drag(from, at[0] + 1, at[1] + 1, from.getWidth() / 2 + 2, at[1] + 1);
        idle(600); // the position (3.54 s) is in the new loop: the screen leaves it there
        View to = view(Ids.to_slider);
        to.findViewById(Ids.slider_icon).getLocationOnScreen(at);
        drag(to, at[0] + 1, at[1] + 1, to.getWidth() * 3 / 4 + 2, at[1] + 1);
        assertEquals(50, ((SeekBarWithLoop) view(Ids.seek_bar)).getFromPosition());
        assertEquals(78, ((SeekBarWithLoop) view(Ids.seek_bar)).getToPosition());
        tap(view(Ids.play_button));
        Set<String> times = new HashSet<>();
        // 80 rounds of 25 ms sleep and looper time, about 2 s, long enough for the 3 s to 4 s loop
        // to restart at least once.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(25);
            idle(25);
            if (tracks.size() > 2) times.add(text(Ids.current_time)); // after the first restart
        }
        assertEquals(Set.of("0:03", "0:04"), times); // back at the loop start, never past its end
        assertTrue(tracks.size() >= 4); // each restart loads new dispatchers and AudioTracks
        assertTrue(heard(586) > 0);
    }

    @Test
    public void loopEndMovedBeforeThePositionRestartsTheLoopWithoutBlockingTheScreen() throws Exception {
        openPiece(0);
        play();
        await(() -> text(Ids.current_time).equals("0:01"));
        View to = view(Ids.to_slider);
        int[] at = new int[2];
        to.findViewById(Ids.slider_icon).getLocationOnScreen(at);
        // Times the drag itself: moving the loop end before the position must return within a
        // second while playback restarts on the audio threads.
        long t = System.nanoTime();
        drag(to, at[0] + 1, at[1] + 1, 2, at[1] + 1);
        assertTrue(System.nanoTime() - t < 1_000_000_000L);
        // A position under 1000 ms shows that playback went back to a loop start near 0.
        await(() -> player().getCurrentPosition() < 1000); // back at the loop start
    }

    @Test
    public void seekingWhilePlayingPlaysEachPartOnceAndAPartAheadOfTheFirstWaitsForIt() throws Exception {
        openPiece(0);
        play();
        await(() -> text(Ids.current_time).equals("0:01"));
        SeekBar bar = (SeekBar) view(Ids.seekbar);
        drag(bar, 1, 1, bar.getWidth() * 0.7f, 1);
        // Cleared after the seek, so that only the tracks the seek created are counted.
        tracks.clear();
        await(() -> tracks.size() >= 2);
        settle();
        assertEquals(2, tracks.size()); // the new parts, not also the old ones

        view(Ids.reload_button).performClick();
        idle(1000);
        tones.clear();
        slowTone = 586; // the first part, the melody
        play();
        await(() -> heard(586) > 88200); // 1 s
        // The accompaniment may lead the slowed melody by less than 44100 bytes, half of the 88200
        // bytes that the await above treats as 1 s.
        assertTrue(heard(293) + " " + heard(586), heard(293) < heard(586) + 44100);
    }

    @Test
    public void leavingThePracticeScreenEndsItsPollingThreadAndItsRefreshes() throws Exception {
        // Reads the fragment's private progressThread by reflection before the activity is
        // destroyed, then requires it to end within 5 s.
        Field poll = PracticeFragment.class.getDeclaredField("progressThread");
        poll.setAccessible(true);
        Thread thread = (Thread) poll.get(main.get().getSupportFragmentManager().findFragmentById(Ids.fragment_container));
        main.pause().stop().destroy();
        idle(500); // the refresh that stopping the player posted runs after the screen has gone
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void untouchedLoopPlaysAPieceLoadedAfterAnotherToItsEnd() throws Exception {
        // The first openPiece(1) opens demo_gavotte and moves it to the front, so the second opens
        // example. Loaded after another piece with the loop untouched, example must play past 5.5
        // s of its 6 s.
        app.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putString("RecentlyPlayed", "example|demo_gavotte").commit();
        openPiece(1);
        openPiece(1);
        assertEquals("Twinkle, Twinkle, Little Star", text(Ids.piece_title));
        play();
        settle();
        assertTrue(String.valueOf(player().getCurrentPosition()), player().getCurrentPosition() > 5500);
    }

    @Test
    public void tempoDialAndToggleChangeTheTempo() throws Exception {
        openPiece(0);
        tap(view(Ids.panel_toggle));
        idle(1000);
        play();
        settle();
        // The melody's bytes at normal tempo are the baseline. At tempo 1.5 the same audio should
        // take about 1/1.5 of the bytes, about 0.67, so the check accepts 0.6 to 0.8.
        long normal = heard(586);
        view(Ids.reload_button).performClick();
        idle(1000);

        View dial = view(Ids.tempo_dial); // turned far anticlockwise: its maximum, tempo 1.5
        drag(dial, dial.getWidth() / 2 + 1000, 0, dial.getWidth() / 2, -1000);
        idle(600);
        tones.clear();
        play();
        settle();
        long fast = heard(586);
        assertTrue(normal + " " + fast, fast > normal * 0.6 && fast < normal * 0.8);
        view(Ids.reload_button).performClick();
        idle(1000);

        tap(view(Ids.tempo_toggle));
        idle(600);
        tones.clear();
        play();
        settle();
        // Turning the tempo toggle off must give exactly the baseline byte count again.
        assertEquals(normal, heard(586));
    }

    @Test
    public void versionToggleSwitchesToTheQuantizedTracksWhilePlaying() throws Exception {
        openPiece(0);
        play();
        await(() -> heard(586) > 0 && heard(293) > 0);
        tap(view(Ids.version_toggle));
        // Waits 100 ms before clearing, so buffers in flight at the switch are not counted
        // afterwards.
        Thread.sleep(100);
        tones.clear();
        await(() -> heard(439) > 0 && heard(219) > 0);
        settle();
        // Neither original tone may be heard once the switch has settled.
        assertEquals(0, heard(586) + heard(293));
        await(() -> view(Ids.version_toggle).isEnabled()); // the toggle is flashed for a second
    }

    @Test
    public void versionToggleOnAPieceWithoutQuantizedTracksPlaysOnAndLeavingAtOnceKillsNoThread() throws Exception {
        app.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putString("RecentlyPlayed", "demo_gavotte").commit();
        openPiece(0);
        play();
        tap(view(Ids.version_toggle));
        written.set(0);
        await(() -> written.get() > 0);
        await(() -> view(Ids.version_toggle).isEnabled());
        // The default handler is swapped to collect exceptions from any thread that dies while the
        // activity is destroyed during the toggle's one-second flash, and it is restored in
        // finally.
        Set<Throwable> uncaught = ConcurrentHashMap.newKeySet();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            tap(view(Ids.version_toggle));
            main.pause().stop().destroy(); // within the second that the toggle is flashed
            Thread.sleep(1200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Set.of(), uncaught);
    }

    @Test
    public void performerTogglesMuteAPartAndPartsToggleNeedsParts() throws Exception {
        openPiece(0);
        assertTrue(view(Ids.parts_toggle).isEnabled());
        // With the first performer off, the accompaniment still plays and the muted melody writes
        // silent buffers, so no melody tone is heard.
        tap(view(Ids.first_toggle));
        play();
        settle();
        assertTrue(heard(293) > 0);
        assertTrue(heard(0) > 0);
        assertEquals(0, heard(586));

        Piece gavotte = PieceRepository.getInstance().findPieceByTrackId("demo_gavotte");
        gavotte.setHasParts(false); // as parsed from "count": false
        try {
            app.getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putString("RecentlyPlayed", "demo_gavotte").commit();
            openPiece(0);
            assertFalse(view(Ids.parts_toggle).isEnabled());
        } finally {
            // Restored because the repository's pieces are static and are shared with later tests.
            gavotte.setHasParts(true);
        }
    }

    @Test
    public void helpOverlayOnFirstRunAndFromTheMenu() {
        // On this first run the overlay starts on page one; help_next moves to page two, and 1000
        // ms of looper time lets the practice panel show.
        assertEquals(View.VISIBLE, view(Ids.help_page_one).getVisibility());
        view(Ids.help_next).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, view(Ids.help_page_two).getVisibility());
        assertEquals(View.VISIBLE, view(Ids.practice_panel).getVisibility());
        view(Ids.help_back).performClick();
        assertEquals(View.VISIBLE, view(Ids.help_page_one).getVisibility());
        view(Ids.help_next).performClick();
        view(Ids.help_close).performClick();
        assertEquals(View.GONE, view(Ids.help_overlay).getVisibility());

        view(Ids.menu_button).performClick();
        Intent menu = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        MenuActivity menuActivity = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        menuActivity.findViewById(Ids.helpButton).performClick();
        backToMain(shadowOf(menuActivity).getNextStartedActivity());
        assertEquals(View.VISIBLE, view(Ids.help_overlay).getVisibility());
        // The first back press only closes the overlay; the second finishes the activity.
        main.get().onBackPressed();
        assertEquals(View.GONE, view(Ids.help_overlay).getVisibility());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void menuButtonAndTitleOpenTheirScreens() {
        view(Ids.menu_button).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        view(Ids.piece_title).performClick();
        assertEquals(YourPiecesActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioServiceIsInTheForegroundWhilePlayingUntilTheNotificationsStop() throws Exception {
        openPiece(0);
        play();
        // Playing has put the service in the foreground with a notification whose first action is
        // Stop.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertEquals("Stop", shown.actions[0].title.toString());
        Intent stop = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(AudioService.class.getName(), stop.getComponent().getClassName());
        service.withIntent(stop).startCommand(0, 1); // as the host delivers the action's intent
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        long stopped = settle();
        idle(1000);
        Thread.sleep(300);
        // After the Stop action no more bytes arrive, even after looper time and further sleep.
        assertEquals(stopped, written.get());
        assertFalse(player().isPlaying());
        tap(view(Ids.play_button)); // the next tap plays
        await(() -> written.get() > stopped);
    }
}
