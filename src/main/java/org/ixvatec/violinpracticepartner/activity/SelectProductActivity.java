/*
 * Lets the user pick a product within a product group. The group id from an intent extra is passed
 * to a PieceSelectFragment, and this activity listens for the choice. A choice opens
 * PiecesByProductGroupActivity with the group id and, when a product was picked, its id. The
 * listener and collection are set up again after recreation and on each new intent.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.PieceSelectFragment;

import app.model.Bundle2;

import res.Ids;
import res.LayoutIds;

public class SelectProductActivity extends SubScreenActivity implements PieceSelectFragment.SelectionListener {

    private PieceSelectFragment productFragment;

    private String productGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        // A missing extra becomes the empty id, which is what the fragment then loads.
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId")) {
            productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId");
        }
        else {
            productGroupId = "";
        }

        if (savedInstanceState == null) {
            PieceSelectFragment productFragment = new PieceSelectFragment();
            productFragment.setSelectionListener(this);
            productFragment.loadCollection(productGroupId);

            this.productFragment = productFragment;

            getSupportFragmentManager().beginTransaction()
                .replace(Ids.fragment_container, productFragment)
                .commit();
        }
        else {
            // The restored fragment needs the listener set again, pointing at this new activity
            // instance, and its collection reloaded.
            productFragment = (PieceSelectFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
            productFragment.setSelectionListener(this);
            productFragment.loadCollection(productGroupId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent.hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId")) {
            productGroupId = intent.getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId");
        }
        else {
            productGroupId = "";
        }

        // Reloads the already-held fragment with the group id from the new intent.
        productFragment.loadCollection(productGroupId);
    }

    /**
     * A null product sends no product extra, so the next screen shows the whole group or syllabus
     * selection without a product filter. For example, with group "g1" and no product, only the
     * group id extra is sent.
     */
    @Override
    public void onSelected(Bundle2 product) {
        Intent intent = new Intent(this, PiecesByProductGroupActivity.class);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId", productGroupId);
        if (product != null)
            intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product", product.getProductId());
        startActivity(intent);
    }
}
