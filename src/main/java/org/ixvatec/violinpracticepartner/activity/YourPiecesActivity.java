/*
 * Hosts the user's pieces screen by placing a HomeFragment in the shared container, only on a
 * fresh start.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.HomeFragment;

import res.Ids;
import res.LayoutIds;

public class YourPiecesActivity extends SubScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, new HomeFragment())
                    .commit();
        }
    }
}
