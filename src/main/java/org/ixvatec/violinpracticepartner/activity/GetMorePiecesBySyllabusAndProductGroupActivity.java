/*
 * Shows a ProductDetailFragment filtered by a product group and a syllabus, both read from intent
 * extras. A missing extra becomes null. The same selection is pushed to the fragment at creation
 * and again whenever a new intent arrives.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.ProductDetailFragment;

import res.Ids;
import res.LayoutIds;

public class GetMorePiecesBySyllabusAndProductGroupActivity extends SubScreenActivity {

    private String productGroup = null;
    private String syllabus = null;

    private ProductDetailFragment pieceListFragment;


    /**
     * Reads both extras and forwards them to the fragment if one is held. An extra that is absent,
     * for example a syllabus when only a group was sent, resets its field to null rather than
     * keeping the earlier value.
     */
    private void readIntentExtras () {
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.productGroup")) {
            productGroup = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.productGroup");
        }
        else {
            productGroup = null;
        }
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.syllabus")) {
            syllabus = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.syllabus");
        }
        else {
            syllabus = null;
        }

        if (pieceListFragment != null) {
            pieceListFragment.setSelection(productGroup, syllabus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fragment_host);

        // After recreation this finds the restored fragment, so readIntentExtras can reapply the
        // selection. On a fresh start it finds nothing and the field stays null here.
        pieceListFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
        readIntentExtras();

        // On a fresh start the new fragment gets the selection before it is committed, and it
        // becomes the target for later intents.
        if (savedInstanceState == null) {
            ProductDetailFragment pieceList = new ProductDetailFragment();
            pieceList.setSelection(productGroup, syllabus);

            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, pieceList)
                    .commit();

            pieceListFragment = pieceList;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
    }
}
