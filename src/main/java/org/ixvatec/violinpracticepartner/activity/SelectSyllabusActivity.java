/*
 * Lets the user pick either a syllabus label or a product within a product group. The group id
 * comes from an intent extra and is passed to an ItemSelectFragment, and this activity listens for
 * both kinds of choice. Each choice opens PiecesByProductGroupActivity with the group id plus one
 * filter: a syllabus label or a product id. Listeners and the group are set up again after
 * recreation and on each new intent.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.ItemSelectFragment;

import app.model.Bundle2;

import res.Ids;
import res.LayoutIds;

public class SelectSyllabusActivity extends SubScreenActivity implements ItemSelectFragment.SelectionListener, ItemSelectFragment.ItemChosenListener {

    private ItemSelectFragment syllabusFragment;

    private String productGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        // A missing extra becomes the empty id, which the fragment then loads.
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId")) {
            productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId");
        }
        else {
            productGroupId = "";
        }

        if (savedInstanceState == null) {
            ItemSelectFragment syllabusFragment = new ItemSelectFragment();
            syllabusFragment.setSelectionListener(this);
            syllabusFragment.setChosenListener(this);
            syllabusFragment.loadGroup(productGroupId);

            this.syllabusFragment = syllabusFragment;

            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, syllabusFragment)
                    .commit();
        }
        else {
            // The restored fragment's listeners are set again to point at this activity instance,
            // and its group is reloaded.
            syllabusFragment = (ItemSelectFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
            syllabusFragment.setSelectionListener(this);
            syllabusFragment.setChosenListener(this);
            syllabusFragment.loadGroup(productGroupId);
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

        // Reloads the existing fragment with the group id from the new intent.
        syllabusFragment.loadGroup(productGroupId);
    }

    /**
     * Sends the syllabus filter with no product extra, so the next screen shows the group's pieces
     * for that syllabus.
     */
    @Override
    public void onSelected(String label) {
        Intent intent = new Intent(this, PiecesByProductGroupActivity.class);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId", productGroupId);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.syllabus", label);
        startActivity(intent);
    }

    /**
     * Sends the product filter with no syllabus extra. A null product sends only the group id, so
     * the next screen shows the whole group.
     */
    @Override
    public void onChosen(Bundle2 product) {
        Intent intent = new Intent(this, PiecesByProductGroupActivity.class);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId", productGroupId);
        if (product != null)
            intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product", product.getProductId());
        startActivity(intent);
    }
}
