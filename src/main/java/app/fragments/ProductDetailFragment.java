/*
 * Shows one product group's items, filtered by a string, as rows. Each row has a name button that
 * opens the item's info screen and an add button that starts a purchase. setSelection must run
 * before resume, because onResume looks up the group by the stored id. When exactly one bundle
 * matches the filter, the fragment opens that bundle's info screen and finishes the activity. It
 * asks the shop controller to refresh when no products are available and redraws the rows whenever
 * the controller reports changed groups while attached.
 */
package app.fragments;

import android.content.Context;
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
import shop.GroupsListener;
import shop.ShopController;

public class ProductDetailFragment extends Fragment implements GroupsListener
{
    private LinearLayout   container;
    private ProductCollection group;
    private String           groupId;
    private String           productFilter;
    private GradeRepository catalog;
    private View.OnClickListener infoClickListener;
    private View.OnClickListener addClickListener;

    public ProductDetailFragment()
    {
        // Both stay null until setSelection is called; onResume passes them straight to the
        // repository.
        productFilter = null;
        groupId = null;
        catalog = GradeRepository.getInstance();
    }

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
        // Stored once, so every row shares the same two listener instances.
        addClickListener = this::onAddClick;
        infoClickListener = this::onInfoClick;
    }

    @Override
   public void onResume()
    {
        super.onResume();
        group = catalog.findGroupById(groupId);
        // getBundlesMatching decides the single-match shortcut, while the rows are built from
        // getItemsMatching.
        List products = group.getBundlesMatching(productFilter);
        // A single match needs no list: go straight to its info screen
        if (products.size() == 1)
        {
            openProductInfo((Bundle2)products.get(0));
            if (getActivity() != null)
                getActivity().finish();
        }
        ProductRepository repo = ProductRepository.getInstance();
        // An empty product list triggers a shop refresh; any later onGroupsChanged callback
        // redraws the rows through refreshList.
        if (repo.getAvailableProducts().size() == 0)
            ShopController.getInstance().refresh();
        refreshList();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        ShopController shop = ShopController.getInstance();
        // Matches the registration in onAttach, so the singleton controller stops calling into
        // this fragment once it is detached.
        shop.removeGroupsListener(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        ShopController shop = ShopController.getInstance();
        shop.addGroupsListener(this);
    }

    private void refreshList()
    {
        container.removeAllViews();
        addGroupSection(group, container);
    }

    private void addGroupSection(
            ProductCollection group,
            LinearLayout list
    )
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The group list is inflated with the outer list as parent only to get layout params. The
        // header is added to the outer list first and the filled group list after it, giving a
        // header followed by rows.
        LinearLayout groupList = (LinearLayout) layoutInflater
                .inflate(LayoutIds.PRODUCT_GROUP_SECTION, list, false);
        addSectionHeader(group.getLabel(), list);
        List products = group.getItemsMatching(productFilter);
        for (int index = 0; index < products.size(); index += 1)
        {
            // Every row except the last gets spacing: with three products, rows 0 and 1 get the
            // margin.
            boolean marginRequired = index != products.size() - 1;
            Product product = (Product)products.get(index);
            addProductRow(product, groupList, marginRequired);
        }
        list.addView(groupList);
    }

    private void addSectionHeader(String text, ViewGroup list)
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater
                .inflate(LayoutIds.SECTION_HEADER, list, false);
        TextView textView = (TextView)view.findViewById(Ids.SECTION_HEADER);
        textView.setText(text.toUpperCase(Locale.getDefault()));
        list.addView(view);
    }

    @Override
    public void onGroupsChanged(List groups)
    {
        refreshList();
    }

    public void setSelection(String groupId, String filter)
    {
        this.groupId = groupId;
        productFilter = filter;
    }

    private void addProductRow(
            Product product,
            LinearLayout list,
            boolean addBottomSpacing
    )
    {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup row = (ViewGroup) inflater.
                inflate(LayoutIds.PRODUCT_ROW, list, false);
        Button infoButton = row.findViewById(Ids.PRODUCT_NAME_BUTTON);
        infoButton.setText(product.getName());
        infoButton.setTag(product);
        infoButton.setOnClickListener(infoClickListener);
        Button addButton = row.findViewById(Ids.ADD_BUTTON);
        addButton.setTag(product);
        addButton.setOnClickListener(addClickListener);
        // Owned products hide the add button with GONE, so it takes up no room in the row.
        if (product.isOwned())
        { addButton.setVisibility(View.GONE); }
        else
        { addButton.setVisibility(View.VISIBLE); }
        list.addView(row);
        if (addBottomSpacing)
        {
            Resources res = getResources();
            // Params are read after addView, so they are the LinearLayout params the row received
            // from list.
            LinearLayout.LayoutParams params  = (LinearLayout.LayoutParams) row.getLayoutParams();
            params.bottomMargin = res.getDimensionPixelSize(Dimens.ROW_SPACING);
        }
    }

    private void onAddClick(View v)
    {
        // Both click handlers act only when the tag's class is exactly Bundle2; other Product
        // types are ignored.
        if (v.getTag().getClass() == Bundle2.class)
        {
            Bundle2 bundle = (Bundle2)v.getTag();
            addToLibrary(bundle);
        }
    }

    private void onInfoClick(View v)
    {
        if (v.getTag().getClass() == Bundle2.class)
            openProductInfo((Bundle2)v.getTag());
    }

    private void addToLibrary(Bundle2 bundle)
    {
        if (bundle == null)
            return;
        // The purchase flow is handed to the shop controller along with the hosting activity.
        ShopController.getInstance().purchase(getActivity(), bundle);
    }

    private void openProductInfo(Bundle2 product)
    {
        if (product == null)
            return;
        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        // The info activity receives the bundle's product id under this extra key.
        intent.putExtra(
                "org.ixvatec.violinpracticepartner.activity.ProductInfo.productId",
                product.getProductId()
        );
        startActivity(intent);
    }
}
