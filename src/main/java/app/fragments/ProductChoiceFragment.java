/*
 * Lists the eligible bundles of one product group in reverse sort order and opens product info for
 * the tapped bundle. The host must call setProductGroup before the view is created, because
 * onViewCreated looks the group up by that code and populates the list. On resume, when there is
 * one bundle or none, the list is skipped: a single bundle is opened directly, and the host
 * activity finishes.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixvatec.violinpracticepartner.activity.ProductInfoActivity;

import app.model.Bundle2;
import app.model.ProductCollection;
import app.repository.GradeRepository;
import res.Ids;
import res.LayoutIds;
import res.StringIds;

public class ProductChoiceFragment extends Fragment {

    private ListView listView;
    private ProductCollection productGroup = null;
    private String productGroupCode = null;
    private List<Bundle2> products;
    private List<String> rows;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentList, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView)view.findViewById(Ids.list);
        // The group is looked up again each time the view is created, using the code stored by
        // setProductGroup.
        productGroup = GradeRepository.getInstance().findGroupById(productGroupCode);
        populateList();
    }

    private void populateList() {
        this.products = this.productGroup.getEligibleBundles();
        // Sorting in reverse natural order requires Bundle2 to be Comparable. The rows are built
        // from this sorted list, so a list position indexes products directly.
        Collections.sort(products, Collections.reverseOrder());
        rows = new ArrayList<String>();
        for (Bundle2 product : products) {
            String label = product.getDefaultLabel();
            // indexOf == 0 means the label starts with the exact, case-sensitive text "from",
            // which selects the alternate label format.
            if (label.indexOf("from")==0) {
                rows.add(getString(StringIds.listLabelFrom,label));
            }
            else {
                rows.add(getString(StringIds.listLabel,label));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                LayoutIds.listItem, Ids.listItemText, rows));

        listView.setOnItemClickListener(
                (parent, view, position, id) -> onItemClick(parent, view, position, id)
        );
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle2 product = products.get(position);
        openProduct(product);
    }

    private void openProduct(Bundle2 product)
    {
        // This is reached with null when the group has no eligible bundles.
        if (product==null) {
            return;
        }
        Intent i = new Intent(getActivity(), ProductInfoActivity.class);

        i.putExtra(
            "org.ixvatec.violinpracticepartner.activity.ProductInfo.productId",
            product.getProductId()
        );
        startActivity(i);
    }

    public void setProductGroup(String productGroupCode) {
        this.productGroupCode = productGroupCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        openIfSingleProduct();
    }

    // Skips the list when there is no choice to make
    private void openIfSingleProduct() {
        // Trace: three bundles return here and the list stays. One bundle opens its info screen
        // and finishes the activity. Zero bundles open nothing but still finish it.
        if (products!=null && products.size() > 1) {
            return;
        }
        else {
            Bundle2 product = products==null || products.size()==0 ? null : products.get(0);
            openProduct(product);
            Activity activity = getActivity();
            if (activity!=null) {
                activity.finish();
            }
        }
    }
}
