/*
 * Hosts the product list in the shared single-container layout and adds a ProductListFragment only
 * on a fresh start.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.os.Bundle;

import app.fragments.ProductListFragment;

import res.Ids;
import res.LayoutIds;
import res.StringIds;

import base.SubScreenActivity;

import shop.ShopController;

public class GetMorePiecesActivity extends SubScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fragment_host);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, new ProductListFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not just at creation, so a pending shop notice also appears
        // when the user returns to this screen.
        if (ShopController.getInstance().hasNotice())
            showMessage(getString(StringIds.shop_notice));
    }

}
