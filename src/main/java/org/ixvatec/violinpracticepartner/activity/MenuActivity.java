/*
 * Top-level home menu that places a HomeMenuFragment in the shared container, only on a fresh
 * start.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.os.Bundle;

import base.TopLevelActivity;

import app.fragments.HomeMenuFragment;

import res.Ids;
import res.LayoutIds;

public class MenuActivity extends TopLevelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, new HomeMenuFragment())
                    .commit();
        }
    }
}
