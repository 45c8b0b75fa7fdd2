/*
 * Shows a ProductChoiceFragment for the product group id passed in an intent extra. The id is read
 * at creation and again on each new intent, and is forwarded to the fragment whenever the fragment
 * is held.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.ProductChoiceFragment;

import res.Ids;
import res.LayoutIds;

public class GetMorePiecesProductGroupSelectActivity extends SubScreenActivity {

    private ProductChoiceFragment productGroupFragment;

    private String productGroupId = null;

    private void readIntentExtras () {
        // The extra key carries a different activity's name; senders must use exactly this string.
        // getStringExtra returns null when the extra is absent.
        productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesSyllabusSelectActivity.productGroupId");
        if (productGroupFragment != null) {
            productGroupFragment.setProductGroup(productGroupId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        // Runs before the fragment exists, so on a fresh start the id is applied by the
        // setProductGroup call below instead.
        readIntentExtras();

        if (savedInstanceState == null) {
            productGroupFragment = new ProductChoiceFragment();
            productGroupFragment.setProductGroup(productGroupId);

            getSupportFragmentManager().beginTransaction().
                    replace(Ids.fragment_container, productGroupFragment)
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
