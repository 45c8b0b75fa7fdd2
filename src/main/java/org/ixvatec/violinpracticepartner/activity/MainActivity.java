/*
 * Top-level practice screen built around a PracticeFragment. An incoming intent may name a piece
 * by track id, which is looked up and loaded into the fragment. It may also ask for the help
 * overlay to be shown. Both requests are handled after creation and on each new intent. The back
 * key first lets the fragment hide its help overlay.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.TopLevelActivity;

import app.fragments.PracticeFragment;

import app.model.Piece;

import app.repository.PieceRepository;

import res.Ids;
import res.LayoutIds;

public class MainActivity extends TopLevelActivity {

    private PracticeFragment practiceFragment;

    @Override
    public void onBackPressed() {
        // Let the fragment dismiss its help overlay before the default back handling
        if (practiceFragment == null || !practiceFragment.hideHelpIfShown())
            super.onBackPressed();
    }

    /**
     * Acts only when the extra is present and true; an absent extra or false leaves the help state
     * unchanged.
     */
    private void showHelpIfRequested () {
        if (getIntent().hasExtra(MainActivity.EXTRA_SHOW_HELP) &&
            getIntent().getBooleanExtra(MainActivity.EXTRA_SHOW_HELP, false)) {
            if (practiceFragment != null) {
                practiceFragment.setHelpShown(true);
            }
        }
    }

    private void openPieceFromIntent() {
        String name = getIntent().getStringExtra(EXTRA_PIECE_ID);
        // A missing or empty id means no piece was requested, so the current piece is kept.
        if (name == null || "".equals(name)) {
            return;
        }

        // An id that matches no piece is ignored.
        Piece piece = PieceRepository.getInstance().findPieceByTrackId(name);
        if (piece == null) {
            return;
        }

        practiceFragment.setPiece(piece);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);
        practiceFragment = (PracticeFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
        // A new fragment is created on a fresh start, or when a restored state holds no fragment
        // in the container.
        if (savedInstanceState == null || practiceFragment == null) {
            practiceFragment = new PracticeFragment();
            // commitNow attaches the fragment synchronously, so it is in place before onPostCreate
            // calls into it.
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, practiceFragment)
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist once the activity has started
        openPieceFromIntent();
        showHelpIfRequested();
    }

    /**
     * Repeats both checks for the new intent; setIntent makes getIntent return it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPieceFromIntent();
        showHelpIfRequested();
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Extra keys callers use: EXTRA_PIECE_ID holds a track id, and EXTRA_SHOW_HELP holds a
     * boolean.
     */
    public static final String EXTRA_PIECE_ID = "org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_PIECE_ID";
    public static final String EXTRA_SHOW_HELP = "org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_SHOW_HELP";
}
