/*
 * Shows the about screen in the shared single-container layout. An AboutFragment is added only on
 * a fresh start, because after recreation the fragment manager restores the existing fragment
 * itself.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.os.Bundle;

import app.fragments.AboutFragment;

import res.Ids;
import res.LayoutIds;

import base.SubScreenActivity;

public class AboutActivity extends SubScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, new AboutFragment())
                    .commit();
        }
    }
}
