/*
 * Lists all grade groups in a ListView. Tapping a group opens the syllabus selection screen and
 * passes the group's name as its id.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.ixvatec.violinpracticepartner.activity.GetMorePiecesProductGroupSelectActivity;

import app.model.ProductCollection;
import app.repository.GradeRepository;
import res.Ids;
import res.LayoutIds;

public class ProductGroupFragment extends Fragment
{
    private ListView listView;
    private List groups;

    public ProductGroupFragment()
    {}

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        View view = inflater
                .inflate(LayoutIds.PRODUCT_GROUP_LIST, container, false);
        return view;
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);
        // The same list backs both the adapter and the click handler, so a clicked position maps
        // directly to the group shown in that row.
        groups = GradeRepository.getInstance().getGradeGroups();
        listView = (ListView)view.findViewById(Ids.GROUP_LIST);
        setupList();
    }

    private void setupList()
    {
        // Without a context no adapter is created, and the list stays empty.
        Context context = getContext();
        if (context == null)
            return;
        // ArrayAdapter fills the TEXT view of each row with the group's toString value.
        ArrayAdapter adapter = new ArrayAdapter
                (context, LayoutIds.SIMPLE_LIST_ITEM, Ids.TEXT, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(
                    AdapterView parent,
                    View view,
                    int position,
                    long id
            )
            {
                ProductCollection group = (ProductCollection)groups.get(position);
                openSyllabus(group);
            }
        });
    }

    private void openSyllabus(ProductCollection group)
    {
        Intent intent = new Intent(getActivity(), GetMorePiecesProductGroupSelectActivity.class);
        // The group's name is sent under the productGroupId extra key.
        intent.putExtra(
                "org.ixvatec.violinpracticepartner.activity.GetMorePiecesSyllabusSelectActivity.productGroupId",
                group.getName()
        );
        Log.d("PARTNER", "Starting GetMorePiecesSyllabusSelectActivity");
        startActivity(intent);
    }
}
