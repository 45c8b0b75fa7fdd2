/*
 * Shows every product group as a section of bundle buttons, with dividers between groups; each
 * button opens its bundle's info screen. Groups are reloaded and the container is rebuilt on every
 * resume, after the shop controller is asked to refresh if no products are available yet. Only
 * groups with eligible items get a section, and within a section only items that are Bundle2 or a
 * subclass get a button. Each button's tag holds its bundle, and one shared click listener reads
 * it back.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import org.ixvatec.violinpracticepartner.activity.ProductInfoActivity;

import app.model.Bundle2;
import app.model.Product;
import app.model.ProductCollection;
import app.repository.GradeRepository;
import app.repository.ProductRepository;
import res.Dimens;
import res.Ids;
import res.LayoutIds;
import shop.ShopController;

public class ProductListFragment extends Fragment
{
    private LinearLayout   container;
    private View.OnClickListener productClickListener;
    private List groups;
    private GradeRepository catalog;

    public ProductListFragment()
    { catalog = GradeRepository.getInstance(); }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        return inflater
                .inflate(LayoutIds.PRODUCT_LIST, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(Ids.CONTAINER);
        // Created in onViewCreated, which runs before onResume builds the buttons that reference
        // it.
        productClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Requires the tag's class to be exactly Bundle2.
                if (view.getTag().getClass() == Bundle2.class)
                    openProductInfo((Bundle2)view.getTag());
            }
        };
    }

    @Override
   public void onResume()
    {
        super.onResume();
        ProductRepository repo = ProductRepository.getInstance();
        // A refresh is requested, but the groups are drawn right away from what the catalog holds
        // at that moment.
        if (repo.getAvailableProducts().size() == 0)
            ShopController.getInstance().refresh();
        groups = catalog.getGroups();
        showGroups(groups);
    }

    private void showGroups(List groups)
    {
        // Rebuilding from scratch on each resume keeps sections from being added twice.
        container.removeAllViews();
        for (int index = 0; index < groups.size(); index += 1)
        {
            ProductCollection group = (ProductCollection)groups.get(index);
            if (group.getEligibleItems().size() > 0)
                addGroupSection(group, container);
            // Divider placement depends only on position, not on whether a section was added: for
            // groups A, B and C, a divider follows A and B.
            if (index != groups.size() - 1)
                addDivider(container);
        }
    }

    private void addGroupSection(
            ProductCollection group,
            LinearLayout list
    )
    {
        // Inflated with the outer list as parent to get layout params. The header goes into the
        // outer list before the filled group list, so the header appears above the buttons.
        LinearLayout groupList = (LinearLayout)LayoutInflater.from(getActivity())
                .inflate(LayoutIds.PRODUCT_GROUP_SECTION, list, false);
        addSectionHeader(group.getLabel(), list);
        List products = group.getEligibleItems();
        for (int index = 0; index < products.size(); index += 1)
        {
            // The margin is decided by position among all eligible items, including non-bundle
            // items that the check below skips.
            boolean marginRequired = index != products.size() - 1;
            // Only bundles get a button here
            if (!Bundle2.class.isAssignableFrom
                    (((Product)products.get(index)).getClass()))
                continue;
            Bundle2 product = (Bundle2)products.get(index);
            addProductButton(product, groupList, marginRequired);
        }
        list.addView(groupList);
    }

    private void addSectionHeader(String text, ViewGroup list)
    {
        View view = LayoutInflater.from(getActivity())
                .inflate(LayoutIds.SECTION_HEADER, list, false);
        TextView textView = (TextView)view.findViewById(Ids.SECTION_HEADER);
        textView.setText(text.toUpperCase(Locale.getDefault()));
        list.addView(view);
    }

    private void addProductButton(
            Bundle2 product,
            LinearLayout list,
            boolean addBottomSpacing
    )
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        Button button = (Button) layoutInflater
                .inflate(LayoutIds.PRODUCT_BUTTON, list, false);
        button.setText(product.getName());
        button.setTag(product);
        button.setOnClickListener(productClickListener);
        list.addView(button);
        if (addBottomSpacing)
        {
            Resources res = getResources();
            // Read after addView, so these are the LinearLayout params that the button received
            // from list.
            LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams)
                    button.getLayoutParams();
            params.bottomMargin = res.getDimensionPixelSize(Dimens.ROW_SPACING);
        }
    }

    private void addDivider(LinearLayout list)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View divider = layoutInflater
                .inflate(LayoutIds.DIVIDER, list, false);
        list.addView(divider);
    }

    private void openProductInfo(Bundle2 product)
    {
        if (product == null)
            return;
        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        // The info activity receives the bundle's product id under this extra key.
        intent.putExtra(
                "org.ixvatec.violinpracticepartner.activity.ProductInfo.productId",
                product
                        .getProductId()
        );
        startActivity(intent);
    }
}
