/*
 * Lists the pieces for one product group, optionally narrowed by a syllabus label and a product
 * SKU, all taken from intent extras. The group is resolved through GradeRepository and the product
 * through BillingProductRepository. The activity title is set to the group's label. The selection
 * is passed to a PieceListFragment at creation and on each new intent.
 */
package org.ixvatec.violinpracticepartner.activity;

import app.repository.BillingProductRepository;
import app.repository.GradeRepository;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.PieceListFragment;

import app.model.Bundle2;
import app.model.ProductCollection;

import res.Ids;
import res.LayoutIds;

public class PiecesByProductGroupActivity extends SubScreenActivity {

    private GradeRepository productGroupRepository;
    private BillingProductRepository productRepository;

    private String productGroupId;
    private String syllabus;
    private Bundle2 product;
    private ProductCollection productGroup;

    private PieceListFragment piecesFragment;

    /**
     * A missing group id becomes the empty id. If no group matches, the method returns before
     * reading the syllabus and product, so those keep their earlier values, which are null on the
     * first call.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId")) {
            productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId");
        }
        else {
            productGroupId = "";
        }
        productGroup = productGroupRepository.findGroupById(productGroupId);
        if (productGroup == null) {
            return;
        }

        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.syllabus")) {
            syllabus = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.syllabus");
        }
        else {
            syllabus = null;
        }

        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product")) {
            String productId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product");
            // The lookup result is cast to Bundle2.
            product = (Bundle2) productRepository.findProductBySku(productId);
        }
        else {
            product = null;
        }

        setTitle(productGroup.getLabel());
        // Null on the first call from onCreate and after recreation. In those cases the selection
        // reaches the fragment only through the code in onCreate.
        if (piecesFragment != null)
            piecesFragment.setSelection(productGroup, syllabus, product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both repositories must be set before readIntentExtras uses them.
        productGroupRepository = GradeRepository.getInstance();
        productRepository = BillingProductRepository.getInstance();

        setContentView(LayoutIds.activity_fragment_host);

        readIntentExtras();

        // On a fresh start the new fragment receives whatever readIntentExtras resolved, including
        // a null group when the id matched nothing.
        if (savedInstanceState == null) {
           piecesFragment = new PieceListFragment();
           piecesFragment.setSelection(productGroup, syllabus, product);

            getSupportFragmentManager().beginTransaction()
                .replace(Ids.fragment_container, piecesFragment)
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
