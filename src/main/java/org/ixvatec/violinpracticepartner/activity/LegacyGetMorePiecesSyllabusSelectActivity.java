/*
 * Shows a SyllabusListFragment for the product group id read from an intent extra. The id is read
 * in onCreate and on each new intent, and is forwarded to the fragment once it exists.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.SyllabusListFragment;

import res.Ids;
import res.LayoutIds;

public class LegacyGetMorePiecesSyllabusSelectActivity extends SubScreenActivity {

    private SyllabusListFragment syllabusFragment;

    private String productGroupId = null;

    private void readIntentExtras () {
        // The extra key names GetMorePiecesSyllabusSelectActivity, not this class. A missing extra
        // yields null.
        productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesSyllabusSelectActivity.productGroupId");
        if (syllabusFragment != null) {
            syllabusFragment.setProductGroup(productGroupId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        // At this point syllabusFragment is still null, so on a fresh start the id is passed by
        // the setProductGroup call below.
        readIntentExtras();

        if (savedInstanceState == null) {
            syllabusFragment = new SyllabusListFragment();
            syllabusFragment.setProductGroup(productGroupId);

            getSupportFragmentManager().beginTransaction().
                    replace(Ids.fragment_container, syllabusFragment)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntentExtras();
    }
}
