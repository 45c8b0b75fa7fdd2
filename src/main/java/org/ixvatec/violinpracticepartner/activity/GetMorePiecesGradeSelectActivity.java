/*
 * Hosts the grade selection screen by adding a ProductGroupFragment to the shared container, only
 * on a fresh start.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.ProductGroupFragment;

import res.Ids;
import res.LayoutIds;

public class GetMorePiecesGradeSelectActivity extends SubScreenActivity{

    /**
     * Assigned only on a fresh start; after recreation it stays null.
     */
    private ProductGroupFragment gradeSelectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        if (savedInstanceState == null) {
            gradeSelectFragment = new ProductGroupFragment();
            getSupportFragmentManager().beginTransaction().
                    replace(Ids.fragment_container, gradeSelectFragment)
                    .commit();
        }
    }
}
