/*
 * Lists a product group's syllabus categories in reverse sort order and opens the get-more screen
 * for the tapped syllabus and the group code. setProductGroup must be called before the view is
 * created, because onViewCreated resolves the group from that code. On resume, when there is one
 * syllabus or none, it opens the next screen directly and finishes the host activity.
 */
package app.fragments;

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

import org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity;

import app.model.ProductCollection;
import app.repository.GradeRepository;
import res.Ids;
import res.LayoutIds;
import res.StringIds;

public class SyllabusListFragment extends Fragment {

    private ProductCollection productGroup = null;
    private String productGroupCode = null;
    private ListView listView;

    private List<String> syllabi = null;
    private List<String> rows = null;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentList, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findListView(view);
        productGroup = GradeRepository.getInstance().findGroupById(productGroupCode);
        populateList();
    }

    private void findListView(View view) {
        listView = (ListView)view.findViewById(Ids.list);
    }

    private void populateList() {
        // Without a context the list is not built, and the syllabi field stays null, which
        // openIfSingleSyllabus treats like an empty list.
        if (getContext()==null) {
            return;
        }
        // These locals shadow the fields, which are assigned only after the rows are built. The
        // sort reorders the list object returned by getCategories itself.
        List<String> syllabi = this.productGroup.getCategories();
        Collections.sort(syllabi, Collections.reverseOrder());
        List<String> rows = new ArrayList<String>();
        for (String syllabus : syllabi) {
            rows.add(getString(StringIds.listLabel,syllabus));
        }
        this.syllabi = syllabi;
        this.rows = rows;
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                LayoutIds.listItem, Ids.listItemText,
                rows));

        listView.setOnItemClickListener(
                (parent, view, position, id) -> onItemClick(parent, view, position, id)
        );
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows and syllabi share the same order, so the position indexes syllabi directly.
        String syllabus = syllabi.get(position);
        openSyllabus(syllabus);
    }

    private void openSyllabus(String syllabus) {
        Intent i = new Intent(getActivity(), GetMorePiecesBySyllabusAndProductGroupActivity.class);
        // The raw group code is passed on, not the resolved ProductCollection.
        i.putExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.productGroup", this.productGroupCode);
        i.putExtra("org.ixvatec.violinpracticepartner.activity.GetMorePiecesBySyllabusAndProductGroupActivity.syllabus", syllabus);
        startActivity(i);
    }

    public void setProductGroup(String productGroupCode) {
        this.productGroupCode = productGroupCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        openIfSingleSyllabus();
    }

    // Skips the list when there is no choice to make
    private void openIfSingleSyllabus() {
        // Trace: two syllabi keep the list. One syllabus opens its screen and finishes the
        // activity. Zero still starts the next screen, with a null syllabus extra, and finishes.
        if (syllabi!=null && syllabi.size() > 1) {
            return;
        }
        else {
            String syllabus = syllabi!=null && syllabi.size() != 0 ?
                syllabi.get(0) : null;
            openSyllabus(syllabus);
            if (getActivity()!=null) {
                getActivity().finish();
            }
        }
    }
}
