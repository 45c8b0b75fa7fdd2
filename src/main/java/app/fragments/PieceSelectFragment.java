/*
 * Lets the user pick one owned bundle from a product collection and reports the choice through a
 * SelectionListener. loadCollection must run first to fill items, and onViewCreated wires an
 * initially empty adapter to the list. On each resume the fragment either finishes the host
 * activity when at most one bundle exists, reporting that bundle or null directly, or fills the
 * list with each bundle's year label. A tapped row's position indexes straight into items.
 */
package app.fragments;

import app.model.Bundle2;
import app.model.ProductCollection;
import app.repository.GradeRepository;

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
import java.util.Iterator;
import java.util.List;

import res.Ids;
import res.LayoutIds;

public class PieceSelectFragment extends Fragment {
    /**
     * May be null, in which case selections are dropped silently; set it before onResume so a
     * single-bundle shortcut is not missed.
     */
    private SelectionListener selectionListener;
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * Owned bundles in the order loadCollection found them; list row positions map one-to-one onto
     * this list.
     */
    private List items = new ArrayList();
    private ProductCollection collection;

    public interface SelectionListener {
        void onSelected(Bundle2 collectionChild);
    }

    // With at most one owned bundle there is nothing to choose: report it directly and close the screen.
    private boolean finishIfSingle() {
        if (items.size() > 1) {
            return false;
        }
        // With no owned bundles the listener receives null; with exactly one it receives that
        // bundle.
        notifySelected(items.size() == 0 ? null : (Bundle2) items.get(0));
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    private void setupAdapter() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Starts empty; rows are added only by refreshAdapter, from items.
            adapter = new ArrayAdapter<>(activity, LayoutIds.selection_list_item, Ids.selection_item_text, new ArrayList<String>());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        }
    }

    private void refreshAdapter() {
        if (collection != null) {
            // Clearing first keeps repeated resumes from duplicating rows, and adding in items
            // order is what lets a row position be used as an items index.
            adapter.clear();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                adapter.add(((Bundle2) it.next()).getYearLabel(true));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true result means the activity is already finishing, so the list is not filled.
        if (!finishIfSingle()) {
            refreshAdapter();
        }
    }

    public void loadCollection(String exerciseId) {
        collection = GradeRepository.getInstance().findGroupById(exerciseId);
        // Replaces any earlier selection: for eligible bundles [A owned, B not owned, C owned],
        // items becomes [A, C] and the list later shows two rows.
        items.clear();
        for (Bundle2 bundle : (List<Bundle2>) collection.getEligibleBundles()) {
            if (bundle.isOwned()) {
                items.add(bundle);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(Ids.selection_list);
        setupAdapter();
    }

    private void onItemClicked(AdapterView<?> adapterView, View view, int i, long id) {
        // Position i is valid in items because refreshAdapter added the rows in the same order.
        notifySelected((Bundle2) items.get(i));
    }

    private void notifySelected(Bundle2 item) {
        if (selectionListener != null) {
            selectionListener.onSelected(item);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_piece_select, container, false);
    }
}
