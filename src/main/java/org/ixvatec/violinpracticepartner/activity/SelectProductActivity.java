package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import fragments.ProductSelectFragment;

import app.model.Product;

import res.Ids;
import res.LayoutIds;

public class SelectProductActivity extends SubScreenActivity implements ProductSelectFragment.ProductChosenListener {

    private ProductSelectFragment productFragment;

    private String productGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_fragment_host);

        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId")) {
            productGroupId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId");
        }
        else {
            productGroupId = "";
        }

        if (savedInstanceState == null) {
            ProductSelectFragment productFragment = new ProductSelectFragment();
            productFragment.setChosenListener(this);
            productFragment.setProductGroup(productGroupId);

            this.productFragment = productFragment;

            W().m()
                .b(Ids.fragment_container, productFragment)
                .g();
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

        productFragment.setProductGroup(productGroupId);
    }

    @Override
    public void onChosen(Product product) {
        Intent intent = new Intent(this, PiecesByProductGroupActivity.class);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId", productGroupId);
        if (product != null)
            intent.putExtra("org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.product", product.getProductId());
        startActivity(intent);
    }
}
