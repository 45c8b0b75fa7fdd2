/*
 * Binds the practice screen's controls (title, play toggle, looping seek bar, tempo dial, version
 * and parts toggles, the two panels and the help overlay) to a shared PlaybackController.
 * onCreateView fetches the services and creates uiHandler, and onViewCreated then wires every
 * control and starts a polling thread. setPiece loads the chosen piece through startPlayback. The
 * polling thread wakes every 50 ms to refresh the time labels on the UI thread and to post the
 * player position to ProgressHandler, which moves the seek bar. The volatile flags loadingPiece,
 * trackingProgress and seeking are shared between the UI thread and the poller and decide which of
 * them may touch the bar and labels. Player callbacks schedule delayed UI refreshes instead of
 * updating views directly.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.ixvatec.violinpracticepartner.activity.MenuActivity;
import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;
import org.ixvatec.violinpracticepartner.exception.AudioFormatNotSupportedException;
import org.ixvatec.violinpracticepartner.view.ExpandingRelativeLayout;
import org.ixvatec.violinpracticepartner.view.RotateView;
import org.ixvatec.violinpracticepartner.view.SeekBarWithLoop;
import org.ixvatec.violinpracticepartner.view.ToggleImageButton;

import app.practice.CoverArt;
import app.practice.PieceLog;
import app.practice.TrackRepository;
import app.model.AudioInfo;
import app.model.Piece;
import app.player.PlaybackController;
import app.repository.PieceRepository;
import res.DrawableIds;
import res.Ids;
import res.LayoutIds;
import res.StringIds;
import services.AppServices;
import services.PlayerServices;

public class PracticeFragment extends Fragment {

    private TrackRepository trackRepository;
    private PieceLog pieceLog;
    private PlaybackController player;
    /**
     * Holds the last dial-derived tempo even while the tempo toggle is off, when the player is
     * given 1.0 instead.
     */
    private float tempoFactor = 1;
    /** True while a piece is being (re)loaded into the player. */
    private volatile boolean loadingPiece = false;

    private TextView titleView;
    private ToggleImageButton playButton;
    private SeekBarWithLoop seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private ImageView coverImage;

    private ExpandingRelativeLayout settingsPanel;
    private ExpandingRelativeLayout practicePanel;
    private RotateView tempoDial;
    private ImageView tempoBackground;
    private ImageView tempoOverlay;
    private ToggleImageButton panelToggle;
    private ToggleImageButton tempoToggle;
    private ToggleImageButton versionToggle;
    private ToggleImageButton partsToggle;
    private Button menuButton;
    private View helpOverlay;
    private View helpPageOne;
    private View helpPageTwo;
    private boolean helpRequested = false;

    private Handler uiHandler;
    private PieceBaseFragment scoreFragment;
    private Piece currentPiece;
    private SimpleDateFormat timeFormat;
    private Handler progressHandler;
    /**
     * Set only while playback is running, so the poller posts positions to the seek bar only then.
     */
    private volatile boolean trackingProgress = false;
    /**
     * True while the user drags the bar or a loop slider. It keeps the poller and updateTimeLabels
     * from overwriting what the user is positioning.
     */
    private volatile boolean seeking = false;
    private Thread progressThread;
    private Runnable progressUpdater;

    /**
     * A checked play toggle is the paused state: the toggle listener pauses on checked and plays
     * on unchecked.
     */
    private void checkPlayButton() {
        if (playButton.isChecked()) return;
        playButton.setCheckedState(true, false);
    }

    /**
     * Recomputes trackingProgress from the loader and player state. When the player is stopped, it
     * also rewinds the bar to the seek bar's from position so the next play starts there.
     */
    private void syncSeekState() {
        if (loadingPiece)
            trackingProgress = false;
        else if (player != null && currentPiece != null && player.isPlaying())
            trackingProgress = true;
        else if (player != null && player.isStopped()) {
            trackingProgress = false;
            if (!loadingPiece)
                seekBar.setProgress(seekBar.getFromPosition());
        }
        else
            trackingProgress = false;
    }

    /**
     * Sets the text only when it differs, so the 100 ms refreshes do not keep reassigning
     * identical text to the marquee-selected title.
     */
    private void updateTitle() {
        String tempTitle = titleView.getText().toString();
        if (currentPiece == null) {
            String title = getResources().getString(StringIds.no_piece_selected);
            if (!tempTitle.equals(title)) {
                titleView.setText(title);
            }
        } else if (!currentPiece.getName().equals(tempTitle)) {
            titleView.setText(currentPiece.getName());
        }
    }

    /**
     * With the toggle off, the player runs at 1.0 while the dial's factor is still kept in
     * tempoFactor for when the toggle is turned back on.
     */
    private void applyTempoScale() {
        tempoFactor = computeTempoFactor();
        if (player != null)
            player.setTempo(tempoToggle.isChecked() ? tempoFactor : 1.0);
    }

    private void bindHelpButtons(View view) {
        helpOverlay = view.findViewById(Ids.help_overlay);
        helpPageOne = view.findViewById(Ids.help_page_one);
        helpPageTwo = view.findViewById(Ids.help_page_two);

        // Page one moves forward to page two and shows the practice panel. Page two's back button
        // reverses this and shows the settings panel.
        helpPageOne.findViewById(Ids.help_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpPageOne.setVisibility(View.GONE);
                helpPageTwo.setVisibility(View.VISIBLE);
                showPracticePanel();
            }
        });
        helpPageTwo.findViewById(Ids.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpPageTwo.setVisibility(View.GONE);
                helpPageOne.setVisibility(View.VISIBLE);
                showSettingsPanel();
            }
        });
        helpPageTwo.findViewById(Ids.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHelp();
            }
        });
    }

    private void bindPartsToggle(View view) {
        partsToggle = (ToggleImageButton)view.findViewById(Ids.parts_toggle);
        // Any change of the parts toggle makes the score fragment reapply its part volumes to
        // playback.
        partsToggle.setOnCheckedChangeListener((btn, isChecked) -> scoreFragment.applyPartVolumes());
    }

    private void bindViews(View view) {
        menuButton = (Button)view.findViewById(Ids.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });

        // Order matters only in part. registerPlayerListener needs uiHandler from onCreateView,
        // and bindPlaybackControls starts the polling thread, which reads the time views it binds
        // first.
        bindSettingsToggle(view);
        registerPlayerListener(view);
        bindPlaybackControls(view);
        bindPartsToggle(view);
        bindTempoControls(view);
        bindHelpButtons(view);
    }

    private void bindPlaybackControls(View view) {

        titleView = view.findViewById(Ids.piece_title);
        titleView.setSelected(true);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPieces();
            }
        });

        playButton = (ToggleImageButton)view.findViewById(Ids.play_button);
        // Checked means paused and unchecked means playing. The isPlaying checks stop a pause or
        // play from being repeated when the toggle is set to match a state the player is already
        // in.
        playButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton btn, boolean isChecked) {
                if (isChecked) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                } else if (!player.isPlaying()) {
                    player.play();
                }
            }
        });

        ImageButton reloadPlayerButton = (ImageButton)view.findViewById(Ids.reload_button);
        reloadPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the player and rewinds the bar to the from position at once, without
                // waiting for the stop callback's delayed refresh.
                player.stop();
                trackingProgress = false;
                seekBar.setProgress(seekBar.getFromPosition());
            }
        });

        seekBar = (SeekBarWithLoop)view.findViewById(Ids.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (fromTouch) {
                    // Seek bar progress is treated as a percentage of the duration. For example,
                    // progress 25 on a 200000 ms track gives 50000 ms, shown as 0:50. Only the
                    // label changes here; the player moves when the touch ends.
                    float progressPercent = ((float)seekBar.getProgress()) / 100.0f;
                    int newPosition = (int)(progressPercent * player.getDuration());
                    currentTimeView.setText(formatTime(newPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                player.prepareSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int position = seekBar.getProgress();
                // The player receives the raw bar progress, not milliseconds.
                player.seekTo(position);
                try {
                    // Keeps seeking true for 50 ms after the seek, so the poller, which skips
                    // while seeking, does not enqueue a position read before the jump takes
                    // effect. This sleep blocks the UI thread.
                    Thread.sleep(50);
                }
                catch (InterruptedException ie) {}
                seeking = false;

            }
        });

        seekBar.setSliderMovementListener(new SeekBarWithLoop.OnSliderMovementListener() {
            @Override
            public void onSliderMoved(int sliderNumber) {
                float progressPercent = ((float)seekBar.getProgress()) / 100.0f;
                int newPosition = (int)(progressPercent * player.getDuration());
                currentTimeView.setText(formatTime(newPosition));
                // Left set until onLoopPointsChanged decides whether a jump is needed and clears
                // it.
                seeking = true;
            }
        });

        seekBar.setOnLoopPointsChangedListener(new SeekBarWithLoop.OnLoopPointsChangedListener() {
            @Override
            public void onLoopPointsChanged(int startPosition, int endPosition, boolean isJogging) {
                // With no piece loaded there is no audio to loop, so slider moves only change the
                // bar.
                if (currentPiece == null) {
                    return;
                }
                player.setLoopStart(startPosition);
                player.setLoopEnd(endPosition);
                int currentPosition = player.getProgressPosition();
                // During a load the player position is not meaningful, so the bar progress stands
                // in. The distance is then zero and the method returns below without seeking.
                if (loadingPiece) {
                    currentPosition = seekBar.getProgress();
                }
                int progressPosition = seekBar.getProgress();
                // A gap of under 5 units in either direction counts as already in place. For
                // example, player 40 with bar 43 returns early, but bar 46 goes on to seek.
                if (currentPosition < progressPosition + 5 && currentPosition > progressPosition - 5) {
                    seeking = false;
                    return;
                }
                float progressPercent = (float)seekBar.getProgress() / 100.0f;
                int newPosition =
                        (int)(progressPercent * player.getDuration());
                currentTimeView.setText(formatTime(newPosition));
                // If the bar is ahead of the player, the player seeks forward after 500 ms.
                // Otherwise the loop start was moved behind the playhead, so the bar snaps to the
                // loop start and the loop restarts.
                if (progressPosition > currentPosition) {
                    player.prepareSeek();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            player.seekTo(seekBar.getProgress());
                            seeking = false;
                        }
                    }, 500);
                }
                else {
                    // Tracking is off while restartLoop runs, so the poller cannot drag the bar
                    // back to the old position. The 2000 ms callback snaps the bar to the start
                    // again and only then resumes tracking.
                    trackingProgress = false;
                    seekBar.setProgress(startPosition);
                    currentTimeView.setText(formatTime(
                            (int)(((float)startPosition / 100.0f) * player.getDuration())));
                    player.restartLoop();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(startPosition);
                            trackingProgress = true;
                            seeking = false;
                        }
                    }, 2000);
                }
            }
        });

        currentTimeView = (TextView)view.findViewById(Ids.current_time);
        totalTimeView = (TextView)view.findViewById(Ids.total_time);
        updateTimeLabels();
        // The no-argument Handler binds to the looper of the creating thread. This runs from
        // onViewCreated, so progress messages are handled on the UI thread.
        progressHandler = new ProgressHandler(seekBar);

        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Loops while the fragment is detached or its activity is still running. It
                    // ends when the activity finishes or when onDestroy's interrupt breaks the
                    // sleep with InterruptedException.
                    while (getActivity() == null || !getActivity().isFinishing()) {
                        Thread.sleep(50);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTimeLabels();
                                }
                            });
                        }
                        if (player != null) {
                            // Positions are posted only while playback is tracked and neither a
                            // drag nor a load is in progress. Each post uses code 39, the one
                            // ProgressHandler acts on.
                            if (trackingProgress && !seeking && !loadingPiece) {
                                Message updateProgress = new Message();
                                updateProgress.what = 39;
                                updateProgress.arg1 = player.getProgressPosition();
                                progressHandler.sendMessage(updateProgress);
                            }
                        }
                    }
                }
                catch (InterruptedException ie) {}
            }
        };
        progressThread = new Thread(progressUpdater);
        progressThread.start();
    }

    private void bindTempoControls(View view) {

        tempoToggle = (ToggleImageButton)view.findViewById(Ids.tempo_toggle);
        // The listener uses tempoDial, tempoOverlay and tempoBackground, which are assigned
        // further down. It relies on no toggle event arriving before this method finishes.
        tempoToggle.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton btn, boolean isChecked) {

                applyTempoScale();
                // Switches the dial, overlay and background images together between their on and
                // off drawables.
                tempoDial.setImageResource(isChecked ? DrawableIds.tempo_dial_on : DrawableIds.tempo_dial_off);
                tempoOverlay.setImageResource(isChecked ? DrawableIds.tempo_overlay_on : DrawableIds.tempo_overlay_off);
                tempoBackground.setImageResource(isChecked ? DrawableIds.tempo_background_on : DrawableIds.tempo_background_off);
            }
        });
        tempoToggle.bringToFront();

        tempoDial = (RotateView)view.findViewById(Ids.tempo_dial);
        tempoDial.setOnValueChangedListener(new RotateView.OnValueChangedListener() {
            @Override
            public void onValueChanged(int newVal) {
                applyTempoScale();
            }
        });
        tempoDial.bringToFront();

        versionToggle = (ToggleImageButton)view.findViewById(Ids.version_toggle);
        versionToggle.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton btn, boolean isChecked) {
                // Switching between the performance and quantized versions reloads the piece
                // through flashButton.
                flashButton(btn);
            }
        });

        tempoBackground = (ImageView)view.findViewById(Ids.tempo_background);
        tempoOverlay = (ImageView)view.findViewById(Ids.tempo_overlay);
        tempoOverlay.bringToFront();
    }

    private void bindSettingsToggle(View view) {
        practicePanel = (ExpandingRelativeLayout)view.findViewById(Ids.practice_panel);
        settingsPanel = (ExpandingRelativeLayout)view.findViewById(Ids.settings_panel);
        panelToggle = (ToggleImageButton)view.findViewById(Ids.panel_toggle);
        panelToggle.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton btn, boolean isChecked) {
                // Ignore the toggle while a panel is still animating
                if (practicePanel.isAnimating() || settingsPanel.isAnimating()) {
                    btn.setCheckedState(!isChecked, false);
                    return;
                }
                // Checked shows the settings panel and hides the practice panel. Unchecked does
                // the reverse, as in showSettingsPanel and showPracticePanel.
                if (isChecked) {
                    practicePanel.collapse();
                    settingsPanel.expand();
                } else {
                    settingsPanel.collapse();
                    practicePanel.expand();
                }
            }
        });
    }

    private void showSettingsPanel() {
        panelToggle.setCheckedState(true, false);
        practicePanel.collapse();
        settingsPanel.expand();
    }

    private void showHelp() {
        showSettingsPanel();
        helpOverlay.setVisibility(View.VISIBLE);
        helpPageOne.setVisibility(View.VISIBLE);
        helpPageTwo.setVisibility(View.GONE);
    }

    private void maybeShowHelp() {
        // Help opens when setHelpShown requested it or when the HasViewedHelp preference is not
        // yet set. The flag is then written, so later resumes show help only on request.
        if (helpRequested || !getActivity().getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).getBoolean("HasViewedHelp", false)) {
            showHelp();
            getActivity().getSharedPreferences("PianoPracticePartnerPreferences", Context.MODE_PRIVATE).edit().putBoolean("HasViewedHelp", true).apply();
        }
    }

    private void showPracticePanel() {
        panelToggle.setCheckedState(false, false);
        settingsPanel.collapse();
        practicePanel.expand();
    }

    private void openPieces() {
        Intent intent = new Intent(getActivity(), YourPiecesActivity.class);
        startActivity(intent);
    }

    /**
     * Reloads the current piece, for example after a version change. A piece that is playing or
     * paused reloads at its current position under the loading flag. Otherwise it reloads from 0,
     * and only brass-category pieces set the loading flag for that path.
     */
    private void reloadPiece() {
        if (currentPiece == null) {
            return;
        }
        // The position is read before anything reloads, because startPlayback resets the player.
        int startPosition = (int)player.getCurrentPosition();
        boolean playing = player.isPlaying() || player.isPaused();
        if (!playing) {
            if (currentPiece.getCategory().indexOf("brass") > -1) {
                loadingPiece = true;
                player.setLoading(true);
            }
            startPlaybackFromStart();
        } else {
            loadingPiece = true;
            player.setLoading(true);
            startPlayback(startPosition);
        }
    }

    private void flashButton(ToggleImageButton button) {
        flashButtonWithDelays(button, 100L, 1000L, true);
    }

    /**
     * Disables the button and, when setAlpha is true, dims it. It then sleeps initialDelay on the
     * calling thread and reloads the piece. After restoreDelay a Timer thread restores full alpha
     * and re-enables the button through runOnUiThread. Nothing happens when no piece is loaded.
     */
    private void flashButtonWithDelays(final ToggleImageButton button, long initialDelay, long restoreDelay, boolean setAlpha) {
        if (currentPiece == null) {
            return;
        }
        button.setEnabled(false);
        if (setAlpha) {
            ViewCompat.setAlpha(button, 0.5f);
        }
        try {
            Thread.sleep(initialDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        reloadPiece();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fragment may have detached during restoreDelay, leaving no activity to post
                // to.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.setAlpha(button, 1.0f);
                        button.setEnabled(true);
                    }
                });
            }
        }, restoreDelay);
    }

    private void updateTimeLabels() {
        // Labels freeze during a load. While seeking, the current-time label is left to the seek
        // listeners, and the total is updated only once the duration is positive.
        if (loadingPiece) {
            return;
        }
        if (player == null || currentPiece == null) {
            if (!seeking) {
                currentTimeView.setText(formatTime(0));
            }
            totalTimeView.setText(formatTime(0));
            return;
        }
        double currentPos = player.getCurrentPosition();
        if (!seeking) {
            if (currentPos > 0) {
                currentTimeView.setText(formatTime((int)currentPos));
            } else {
                currentTimeView.setText(formatTime(0));
            }
        }
        double length = player.getDuration();
        if (length > 0) {
            totalTimeView.setText(formatTime((int)length));
        }
    }

    /**
     * Each player callback leads here. After 100 ms the title, play toggle, tracking flag and time
     * labels are re-synced on the UI thread. The activity is checked again inside because the
     * fragment can detach during the delay.
     */
    private void scheduleUiRefresh() {
        if (getActivity() == null) {
            return;
        }
        Runnable handler = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        syncPlayButton();
                        syncSeekState();
                        updateTimeLabels();
                    }
                });
            }
        };
        uiHandler.postDelayed(handler, 100);
    }

    private void startPlaybackFromStart() {
        startPlayback(0);
    }

    // Maps the dial position to a tempo factor from 0.5 (minimum) through 1.0 (centre) to 1.5 (maximum)
    private float computeTempoFactor() {
        // Worked case with a max of 100: halfDial and centre are 50 and scale is -0.5/50 = -0.01.
        // A value of 20 gives -0.01*30+1 = 0.7, and 80 gives 1-(-0.01*30) = 1.3. The ends, 0 and
        // 100, give 0.5 and 1.5.
        float dialMax = (float)tempoDial.getMaxValue();
        // Integer truncation keeps the centre whole. For example, a max of 7 gives a halfDial and
        // centre of 3.
        float halfDial = (float)((int)(dialMax / 2));
        float dialValue = (float)tempoDial.getValue();
        float dialCentre = (float)((int)halfDial);
        float normalTempo = 1.0f;
        float maxChange = -0.5f;
        if (dialValue < dialCentre) {
            float scale = maxChange / halfDial;
            return (scale * (dialCentre - dialValue)) + normalTempo;
        }
        if (dialValue <= dialCentre)
            return normalTempo;
        float scale = maxChange / halfDial;
        float range = dialValue - dialCentre;
        return normalTempo - (scale * range);
    }

    private void hideHelp() {
        helpOverlay.setVisibility(View.GONE);
        helpPageOne.setVisibility(View.GONE);
        helpPageTwo.setVisibility(View.GONE);
        showSettingsPanel();
        helpRequested = false;
    }

    /**
     * UTC formatting makes the Date act as a plain duration. For example, 75000 ms gives "1:15".
     * The format has no hour field, so minutes restart after 59.
     */
    private String formatTime(int millis) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("m:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date date = new Date(millis);
        return timeFormat.format(date);
    }

    /**
     * Requires currentPiece to be non-null. The performance version is used when the version
     * toggle is checked or when the piece has no subtitle. Otherwise the quantized version is
     * used.
     */
    private void startPlayback(int startPosition) {
        String version = versionToggle.isChecked() || !currentPiece.hasSubtitle() ? "performance" : "quantized";
        List parts = scoreFragment.getTrackPaths(version);
        partsToggle.setEnabled(currentPiece.hasParts());
        if (currentPiece.hasParts()) {
            partsToggle.setAlpha(1.0f);
        } else {
            partsToggle.setAlpha(0.5f);
        }
        if (getActivity() != null) {
            coverImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), CoverArt.selectYearResource(currentPiece)));
        }
        // If no AudioInfo can be built for the tracks, both loading flags are cleared so the
        // poller and labels resume, and the player keeps what it had.
        AudioInfo info = trackRepository.create(parts);
        if (info == null) {
            loadingPiece = false;
            player.setLoading(false);
            return;
        }
        try {
            int[] selectedItems = scoreFragment.getPartVolumes();
            // Pieces whose category does not contain "brass" are reset and loaded straight at
            // startPosition. The last argument asks to continue playing only during a reload of a
            // piece that is playing.
            if (currentPiece.getCategory().indexOf("brass") <= -1) {
                player.reset();
                seekBar.resetSliders();
                player.load(info, parts, selectedItems, startPosition, loadingPiece && player.isPlaying());
            }
            // Brass pieces always load at 0. For a nonzero start, the player prepares a seek,
            // waits 500 ms on this thread and seeks to the bar's current progress instead of
            // startPosition.
            if (currentPiece.getCategory().indexOf("brass") > -1) {
                if (startPosition != 0) {
                    player.load(info, parts, selectedItems, 0, loadingPiece && player.isPlaying());
                    player.prepareSeek();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {}
                    player.seekTo(seekBar.getProgress());
                    seekBar.resetSliders();
                } else {
                    seekBar.resetSliders();
                    player.load(info, parts, selectedItems, 0, false);
                }
            }
            // The flags are cleared on success and on an unsupported audio format alike, so
            // neither path leaves the screen frozen.
            loadingPiece = false;
            player.setLoading(false);
        } catch (AudioFormatNotSupportedException e) {
            e.printStackTrace();
            loadingPiece = false;
            player.setLoading(false);
        }
    }

    private void syncPlayButton() {
        if (loadingPiece) {
            return;
        }
        // The toggle is unchecked (playing) only while the player is neither paused nor stopped. A
        // missing player counts as paused.
        if (player != null && !player.isPaused() && !player.isStopped()) {
            uncheckPlayButton();
        } else {
            checkPlayButton();
        }
    }

    private void uncheckPlayButton() {
        if (!playButton.isChecked()) { return; }
        playButton.setCheckedState(false, false);
    }

    private void openMenu() {
        Intent intent = new Intent(getActivity(), MenuActivity.class);
        startActivity(intent);
    }

    public void setHelpShown(boolean shown) {
        helpRequested = shown;
    }

    public void setPiece(Piece piece) {
        if (player != null) {
            player.setLoading(true);
            // Because && binds tighter than ||, the player rewinds and the loop sliders reset when
            // there was no piece yet or when both pieces exist with different track ids.
            // Re-selecting the same track keeps the position.
            if (currentPiece != null && piece != null && !currentPiece.getTrackId().equals(piece.getTrackId()) || currentPiece == null) {
                player.seekTo(0);
                seekBar.resetSliders();
            }
        }
        // The piece is marked recently played and handed to the score fragment before loading,
        // because startPlayback asks that fragment for track paths and part volumes.
        PieceRepository.getInstance().markRecentlyPlayed(piece);
        currentPiece = piece;
        scoreFragment.setPiece(piece);
        startPlaybackFromStart();
    }

    @Override
    public void onPause() {
        // Only a playing player is paused for the background. onResume calls resumeFromBackground
        // regardless of the earlier state.
        if (player.isPlaying()) {
            player.pauseInBackground();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.resumeFromBackground();
        maybeShowHelp();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverImage = (ImageView)view.findViewById(Ids.cover_image);
        scoreFragment = (PieceBaseFragment)getChildFragmentManager().findFragmentById(Ids.score_fragment);
        // The listener is empty, so none of the score fragment's callbacks do anything here.
        scoreFragment.setListener(new PieceBaseFragment.Listener() {});
        bindViews(view);
    }

    /**
     * Returns true only when it closed a visible help overlay.
     */
    public boolean hideHelpIfShown() {
        if (helpOverlay != null && helpOverlay.getVisibility() == View.VISIBLE) {
            hideHelp();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pieceLog = AppServices.getInstance().getPieceLog();
        trackRepository = AppServices.getInstance().getTrackRepository(getActivity());
        player = PlayerServices.getInstance().getPlaybackController();
        // On the first creation the views are not bound yet and this is skipped. When the view is
        // recreated, the old toggle and dial fields remain, so a tempo that was on is reapplied to
        // the player.
        if (tempoToggle != null && tempoToggle.isChecked() && tempoDial != null) {
            applyTempoScale();
        }
        View inflated = inflater.inflate(LayoutIds.fragment_practice, container, false);
        // Created on the UI thread, so the delayed UI posts and loop callbacks run there.
        uiHandler = new Handler();
        return inflated;
    }

    @Override
    public void onDestroy() {
        // The interrupt ends the polling thread's sleep loop before the player is stopped and
        // released.
        progressThread.interrupt();
        player.stop();
        player.release();
        super.onDestroy();
    }

    private void registerPlayerListener(View view) {
        PlaybackController.PlaybackListener playbackListener = new PlaybackController.PlaybackListener() {
            // Waits 250 ms before refreshing after a start, then marks the play toggle checked
            // unless a load is under way.
            private void scheduleSyncRun() {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        scheduleUiRefresh();
                        if (!loadingPiece) {
                            checkPlayButton();
                        }
                    }
                };
                uiHandler.postDelayed(r, 250);
            }

            @Override
            public void onStart() {
                scheduleSyncRun();
            }

            @Override
            public void onStop() {
                scheduleUiRefresh();
            }

            @Override
            public void onPlaybackUpdate(AudioInfo p) {
                // The AudioInfo argument is ignored; every update goes through the same delayed
                // refresh.
                scheduleUiRefresh();
            }

            @Override
            public void onFinish() {
                scheduleUiRefresh();
            }

            @Override
            public void onError() {
                scheduleUiRefresh();
            }
        };
        player.addListener(playbackListener);
    }

    /**
     * Static, so it holds only the seek bar and not the fragment.
     */
    private static class ProgressHandler extends Handler {

        private SeekBarWithLoop bar;

        public ProgressHandler(SeekBarWithLoop bar) {
            super();
            this.bar = bar;
        }

        @Override
        public void handleMessage(Message msg) {
            // 39: progress update posted by the polling thread
            if (msg.what == 39) {
                // The bar is set only when the position changed, which avoids a redundant update
                // on each 50 ms poll while playback is paused.
                if (bar.getProgress() != msg.arg1) {
                    bar.setProgress(msg.arg1);
                }
            }
        }
    }
}
