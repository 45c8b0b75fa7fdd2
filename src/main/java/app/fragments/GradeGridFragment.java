/*
 * Shows the selectable exam levels from the selection store as a grid of image tiles. Tapping a
 * tile saves that level and opens MainActivity. onViewCreated loads the store, the level list, the
 * row container and the column count, then calls rebuildGrid, which fills rows left to right and
 * pads the final row with blank tiles. Each tile carries its level as its view tag, and the single
 * onClick handler reads that tag back, so blank tiles with a null tag do nothing.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.ixvatec.violinpracticepartner.activity.MainActivity;

import app.model.ExamLevel;
import res.Dimens;
import res.DrawableIds;
import res.Ids;
import res.IntegerIds;
import res.LayoutIds;
import services.AppServices;
import app.practice.SelectionStore;

public class GradeGridFragment extends Fragment implements View.OnClickListener {

    private List<ExamLevel> grades;
    private SelectionStore selectionStore;
    private LinearLayout container;
    /**
     * Fallback column count; onViewCreated overwrites it with the integer resource before the grid
     * is built.
     */
    private int columns=3;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentGradeGrid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectionStore = AppServices.getInstance().getSelectionStore(getActivity());
        grades = selectionStore.getHands();
        container = view.findViewById(Ids.gradeGrid);
        columns = getResources().getInteger(IntegerIds.gradeColumns);
        rebuildGrid(view);
    }

    /**
     * The row is inflated without a parent, so it has layout params only after addView gives it
     * LinearLayout defaults. That is why the params are changed after the add, and why the cast
     * holds.
     */
    private LinearLayout addRow(LinearLayout container) {
        View view = LayoutInflater.from(getActivity()).inflate(LayoutIds.gradeRow, null);
        container.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDimensionPixelSize(Dimens.gradeRowHeight);
        params.bottomMargin = getResources().getDimensionPixelSize(Dimens.gradeRowSpacing);
        return (LinearLayout)view;
    }

    private void addGradeTile(ExamLevel grade, LinearLayout row) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ImageView view = (ImageView)inflater.inflate(LayoutIds.gradeTile,null);
        // onClick uses this tag to find the level; padding tiles get null here.
        view.setTag(grade);
        view.setOnClickListener(this);
        if (grade!=null) {
            view.setImageDrawable(getResources().getDrawable(grade.getGridIcon()));
        }
        else {
            view.setImageDrawable(getResources().getDrawable(DrawableIds.emptyGradeTile));
        }
        row.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        // Full row height with weight 1 gives every tile an equal share of the row's spare width.
        params.height=LinearLayout.LayoutParams.MATCH_PARENT;
        params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
        params.weight=1f;
    }

    /**
     * Trace with 4 levels and 3 columns: tiles 0 to 2 fill row one, and the check adds row two
     * after index 2. Index 3 goes there with colIx 1, and padding adds two blanks. With exactly 3
     * levels, no extra row is made because index 2 is the last, and padding adds none. An empty
     * list leaves one row of blank tiles.
     */
    private void rebuildGrid(View view) {
        container.removeAllViews();
        LinearLayout row = addRow(container);
        int colIx=0;
        for(int i = 0; i< grades.size(); i++) {
            ExamLevel grade = grades.get(i);
            addGradeTile(grade, row);
            colIx++;
            if (colIx==columns && i<grades.size()-1) {
                row = addRow(container);
                colIx=0;
            }
        }
        // Pad the last row with empty tiles
        while(colIx!=columns) {
            addGradeTile(null, row);
            colIx++;
        }
    }

    private void selectGrade(ExamLevel grade) {
        selectionStore.saveSelectedHand(grade);
        Intent i = new Intent(getActivity(), MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag()!=null &&
                ExamLevel.class.isAssignableFrom(view.getTag().getClass())) {
            selectGrade((ExamLevel)view.getTag());
        }
    }
}
