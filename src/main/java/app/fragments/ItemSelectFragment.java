/*
 * Lists the categories of one product group for selection and reports choices to two optional
 * listeners. loadGroup must run before the fragment resumes: it sets the group and collects that
 * group's purchased bundles. On resume the adapter is filled with category labels in
 * reverse-sorted order. Then, if there is at most one purchased bundle, the chosen listener hears
 * about it and the host activity finishes. Tapping a row sends the matching category to the
 * selection listener.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Bundle2;
import app.model.Product;
import app.model.ProductCollection;
import app.repository.GradeRepository;
import res.Ids;
import res.LayoutIds;
import res.StringIds;
import app.util.Strings;

public class ItemSelectFragment extends Fragment
{
    private List   products;
    private List   items;
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * Name of the group whose categories are currently in the adapter. refreshList skips reloading
     * while it matches, and onViewCreated resets it so a freshly created adapter gets filled
     * again.
     */
    private String loadedKey = null;
    private ProductCollection group = null;
    private SelectionListener selectionListener;
    private ItemChosenListener chosenListener;

    public interface SelectionListener
    {
        void onSelected(String item);
    }

    public interface ItemChosenListener
    {
        void onChosen(Bundle2 product);
    }

    public ItemSelectFragment()
    {
        items = new ArrayList();
        products = new ArrayList();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.ITEM_SELECT, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(Ids.LIST);
        loadedKey = null;
        setupList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshList();
        // Runs after refreshList, so even with a filled list a resume can report onChosen and
        // finish the activity when there are fewer than two purchased bundles.
        completeSingleChoice();
    }

    // With at most one purchased bundle there is nothing to choose:
    // report it (or null) and close the activity.
    private void completeSingleChoice()
    {
        if (products.size() > 1)
            return;
        // Zero purchased bundles reports null; exactly one reports that bundle.
        notifyChosen(products.size() == 0 ? null : (Bundle2)products.get(0));
        if (getActivity() != null)
            getActivity().finish();
    }

    private void notifyChosen(Bundle2 item)
    {
        if (chosenListener != null)
            chosenListener.onChosen(item);
    }

    private void setupList()
    {
        FragmentActivity context = getActivity();
        if (context == null)
            return;
        // The adapter starts empty; refreshList fills it later with formatted labels.
        adapter = new ArrayAdapter(
                context,
                LayoutIds.SIMPLE_LIST_ITEM,
                Ids.TEXT,
                new ArrayList()
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemPicked);
    }

    private void onItemPicked(
            AdapterView parent,
            View view,
            int position,
            long id
    )
    {
        // Positions index items, which refreshList keeps in the same order as the adapter's
        // labels, so row n maps back to category n.
        notifySelection((String)items.get(position));
    }

    private void refreshList()
    {
        if (group == null)
            return;
        if (Strings.areEqual(loadedKey, group.getName()))
            return;
        List items = group.getCategories();
        // Collections.sort reorders the list returned by getCategories in place, into reverse
        // natural order.
        Collections.sort(items, Collections.reverseOrder());
        List labels =  new ArrayList();
        for (Object item:items)
        { labels.add(getString(StringIds.ITEM_LABEL, item)); }
        this.items = items;
        adapter.clear();
        adapter.addAll(labels);
        loadedKey = group.getName();
    }

    private void notifySelection(String item)
    {
        if (selectionListener == null)
            return;
        selectionListener.onSelected(item);
    }

    public void setSelectionListener(SelectionListener listener)
    {
        selectionListener = listener;
    }

    public void setChosenListener(ItemChosenListener listener)
    {
        chosenListener = listener;
    }

    public void loadGroup(String id)
    {
        group = GradeRepository.getInstance().findGroupById(id);
        // Cleared first so repeated calls don't pile up bundles; only bundles reporting
        // isPurchased are kept.
        products.clear();
        for (Object item: group.getEligibleBundles())
        {
            Product bundle = (Bundle2)item;
            if (bundle.isPurchased()) products.add(bundle);
        }
    }
}
