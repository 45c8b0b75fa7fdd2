/*
 * Shows details for one piece, looked up by track id from an intent extra, in a
 * PieceDetailsFragment. The piece is loaded in onCreate and reloaded on each new intent, and is
 * pushed to the fragment when one is held.
 */
package org.ixvatec.violinpracticepartner.activity;

import app.repository.PieceRepository;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.PieceDetailsFragment;

import app.model.Piece;

import res.Ids;
import res.LayoutIds;

public class PieceInfoActivity extends SubScreenActivity {

    private Piece piece;
    private String pieceId;

    private PieceDetailsFragment pieceInfoFragment;

    private PieceRepository pieceRepository;

    /**
     * A missing extra becomes the empty id. If the lookup finds nothing, the method returns early
     * and leaves piece null, so a fresh start passes null to the new fragment.
     */
    private void loadPiece() {
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId")) {
            pieceId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId");
        }
        else {
            pieceId = "";
        }
        piece = pieceRepository.findPieceByTrackId(pieceId);
        if (piece == null) {
            return;
        }

        if (pieceInfoFragment != null) {
            pieceInfoFragment.setPiece(piece);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before loadPiece, which uses it.
        pieceRepository = PieceRepository.getInstance();

        setContentView(LayoutIds.activity_fragment_host);

        // After recreation this finds the restored fragment, so loadPiece reapplies the piece; on
        // a fresh start it is null.
        pieceInfoFragment = (PieceDetailsFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
        loadPiece();

        if (savedInstanceState == null) {
            PieceDetailsFragment pieceInfo = new PieceDetailsFragment();
            pieceInfo.setPiece(piece);

            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, pieceInfo)
                    .commit();

            pieceInfoFragment = pieceInfo;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadPiece();
    }

}
