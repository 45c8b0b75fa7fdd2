/*
 * Shows one product, found by the SKU in an intent extra, in a ProductInfoFragment and uses the
 * product's name as the title. The product is loaded in onCreate and again for each new intent.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;

import base.SubScreenActivity;

import app.fragments.ProductInfoFragment;

import app.model.Bundle2;

import app.repository.ProductRepository;

import res.Ids;
import res.LayoutIds;

public class ProductInfoActivity extends SubScreenActivity {

    private ProductInfoFragment productInfoFragment;

    private Bundle2 product;
    private String productId;

    private ProductRepository productRepository;

    /**
     * A missing extra becomes the empty SKU. If no product matches, the method returns before
     * setting the title, so product stays null.
     */
    private void loadProduct() {
        if (getIntent().hasExtra("org.ixvatec.violinpracticepartner.activity.ProductInfo.productId")) {
            productId = getIntent().getStringExtra("org.ixvatec.violinpracticepartner.activity.ProductInfo.productId");
        }
        else {
            productId = "";
        }
        product = productRepository.findProductBySku(productId);
        if (product == null) {
            return;
        }

        setTitle(product.getName());
        if (productInfoFragment != null) {
            productInfoFragment.setExercise(product);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productRepository = ProductRepository.getInstance();

        setContentView(LayoutIds.activity_fragment_host);

        // After recreation this finds the restored fragment, so loadProduct reapplies the product;
        // on a fresh start it is null.
        productInfoFragment = (ProductInfoFragment) getSupportFragmentManager().findFragmentById(Ids.fragment_container);
        loadProduct();

        if (savedInstanceState == null) {
            // This local variable shadows the field until the field is assigned below. A fresh
            // start with no matching product passes null here.
            ProductInfoFragment productInfoFragment = new ProductInfoFragment();
            productInfoFragment.setExercise(product);

            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.fragment_container, productInfoFragment)
                    .commit();

            this.productInfoFragment = productInfoFragment;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadProduct();
    }

}
