/*
 * Shows one selected exercise bundle and its pieces, built row by row in code into a header
 * container and a list container. setExercise stores the bundle and its pieces grouped into
 * categories; onResume rebuilds only when the bundle's product id changed, while group changes
 * reported by ShopController rebuild unconditionally once a view exists. The listener registration
 * is added in onAttach and removed in onDetach. Each clickable view carries the Piece or bundle it
 * acts on as its tag: piece labels and info icons open PieceInfoActivity, and action buttons start
 * a purchase through ShopController.
 */
package app.fragments;

import app.model.Bundle2;
import app.model.ItemGroup;
import app.model.ItemGroupList;
import app.model.Piece;
import app.model.Product;
import app.repository.BillingProductRepository;
import app.repository.PieceRepository;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import org.ixvatec.violinpracticepartner.activity.PieceInfoActivity;

import res.Dimens;
import res.Ids;
import res.LayoutIds;
import res.StringIds;

import shop.GroupsListener;
import shop.ShopController;

public class ProductInfoFragment extends Fragment implements GroupsListener {

    private LinearLayout headerContainer;
    private LinearLayout listContainer;

    /**
     * Used only to decide whether a piece row shows its action button.
     */
    private BillingProductRepository pieceFilter = BillingProductRepository.getInstance();
    /**
     * Product id of the bundle used in the last rebuild; null forces the next refreshIfChanged to
     * rebuild.
     */
    private String lastExerciseId;

    private Bundle2 selectedExercise;
    /**
     * Category lists from PieceRepository; null means only the fixed headers are shown.
     */
    private List categories;

    private View.OnClickListener pieceClickListener;
    private View.OnClickListener actionClickListener;

    private void addActionButton(String label, Bundle2 exercise, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View row = inflater.inflate(LayoutIds.action_button_row, parent, false);
        Button button = row.findViewById(Ids.action_button);
        button.setText(label);
        // The tag is what the shared action listener later reads to know which product to
        // purchase.
        button.setTag(exercise);
        button.setOnClickListener(actionClickListener);
        parent.addView(row);
    }

    private void addCategory(ItemGroupList category, ViewGroup parent) {
        LinearLayout categoryLayout = new LinearLayout(this.getActivity());
        categoryLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < category.getGroups().size(); i++) {
            addSection(category, (ItemGroup) category.getGroups().get(i), categoryLayout);
        }
        parent.addView(categoryLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addPieceRow(Piece piece, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        RelativeLayout row = (RelativeLayout) inflater.inflate(LayoutIds.piece_row, parent, false);

        TextView label = row.findViewById(Ids.piece_label);
        // A null or empty number shows the name alone; otherwise both are formatted into one
        // label.
        if (piece.getNumber() == null || "".equals(piece.getNumber())) {
            label.setText(piece.getName());
        } else {
            label.setText(this.getString(StringIds.piece_composer_and_name, piece.getNumber(), piece.getName()));
        }
        // Label and info icon share the same listener and tag, so tapping either opens the same
        // piece's info.
        label.setOnClickListener(pieceClickListener);
        label.setTag(piece);

        ImageView infoButton = row.findViewById(Ids.piece_info_button);
        infoButton.setOnClickListener(pieceClickListener);
        infoButton.setTag(piece);

        Button button = row.findViewById(Ids.action_button);
        // Hidden when the piece is not visible, is excluded, or is not compatible per
        // BillingProductRepository; only shown buttons get a listener and tag.
        if (!piece.isVisible() || piece.isExcluded() || !pieceFilter.isCompatible(piece)) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(actionClickListener);
            button.setTag(piece);
            button.setText(piece.getTitle());
        }
        parent.addView(row);
    }

    private void addSection(ItemGroupList category, ItemGroup group, ViewGroup parent) {
        LinearLayout sectionLayout = new LinearLayout(this.getActivity());
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        String sectionTitle;
        // Category names are added only when there are several categories; for example, with two
        // categories, category name "Etudes" and an empty key, the section_title_with_group string
        // is filled with "Etudes", while a single category with key "B" uses
        // section_title_with_key with "B".
        if (categories == null || categories.size() <= 1) {
            if (group.getKey() == null || group.getKey().equals("")) {
                sectionTitle = getString(StringIds.section_title_default);
            } else {
                sectionTitle = getString(StringIds.section_title_with_key, group.getKey());
            }
        } else if (group.getKey() == null || group.getKey().equals("")) {
            sectionTitle = getString(StringIds.section_title_with_group, category.getName());
        } else {
            sectionTitle = getString(StringIds.section_title_with_group_and_key, category.getName(), group.getKey());
        }
        addHeader(sectionTitle, sectionLayout);
        for (int j = 0; j < group.getPieces().size(); j++) {
            addPieceRow((Piece) group.getPieces().get(j), sectionLayout);
        }
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dimension is converted to whole pixels by truncation.
        sectionParams.bottomMargin = (int) getResources().getDimension(Dimens.section_bottom_margin);
        parent.addView(sectionLayout, sectionParams);
    }

    private void addHeader(String label, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View row = inflater.inflate(LayoutIds.section_header, parent, false);
        ((TextView) row.findViewById(Ids.header_text)).setText(label.toUpperCase(Locale.getDefault()));
        parent.addView(row);
    }

    private void addSubheader(String label, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View row = inflater.inflate(LayoutIds.subheader_row, parent, false);
        ((TextView) row.findViewById(Ids.subheader_text)).setText(label);
        parent.addView(row);
    }

    private void addInfoRow(String label, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        View row = inflater.inflate(LayoutIds.info_row, parent, false);
        ((TextView) row.findViewById(Ids.info_text)).setText(label);
        parent.addView(row);
    }

    private void rebuild() {
        // Both containers are cleared before refilling so repeated rebuilds never stack duplicate
        // rows.
        headerContainer.removeAllViews();
        addExerciseDetails(selectedExercise, headerContainer);

        listContainer.removeAllViews();
        // The pieces header and subheader appear even when there are no categories.
        addHeader(getString(StringIds.pieces_header), listContainer);
        addSubheader(getString(StringIds.pieces_subheader), listContainer);
        if (categories == null) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            addCategory((ItemGroupList) categories.get(i), listContainer);
        }
    }

    private void onPieceClicked(View view) {
        // Exact class match, so a tag whose class is a subclass of Piece is ignored.
        if (view.getTag() != null && view.getTag().getClass() == Piece.class) {
            openPieceInfo((Piece) view.getTag());
        }
    }

    private void onActionClicked(View view) {
        if (view.getTag() != null && !view.getTag().getClass().isAssignableFrom(Product.class)) {
            startPractice((Product) view.getTag());
        }
    }

    private void openPieceInfo(Piece piece) {
        Intent intent = new Intent(this.getActivity(), PieceInfoActivity.class);
        // The piece's track id is what PieceInfoActivity receives under this extra key.
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId", piece.getTrackId());
        startActivity(intent);
    }

    // Rebuilds the views only when the selected exercise has changed since the last build.
    private void refreshIfChanged() {
        String exerciseId = null;
        // Trace: after a build for id "X", a resume with the same selection returns here; after
        // setExercise switches to "Y" the ids differ, so the views are rebuilt and "Y" is stored.
        // With no selection lastExerciseId stays null, so every resume rebuilds.
        if (lastExerciseId != null) {
            Product current = this.selectedExercise;
            if (lastExerciseId.equals(current != null ? current.getProductId() : null)) {
                return;
            }
        }
        rebuild();
        Product current = this.selectedExercise;
        if (current != null) {
            exerciseId = current.getProductId();
        }
        lastExerciseId = exerciseId;
    }

    private void addExerciseDetails(Bundle2 exercise, ViewGroup parent) {
        addHeader(getString(StringIds.exercise_details_header), parent);
        // Only the header is shown when no exercise is selected.
        if (exercise == null) {
            return;
        }
        addInfoRow(exercise.getName(), parent);
        if (!(exercise.getDefaultLabel() == null || "".equals(exercise.getDefaultLabel()))) {
            addSubheader(exercise.getDefaultLabel(), parent);
        }
        // The purchase button appears only for a bundle with a non-empty title that is not yet
        // owned.
        if (!(exercise.getTitle() == null || "".equals(exercise.getTitle()) || exercise.isOwned())) {
            addActionButton(getString(StringIds.action_button_label, exercise.getTitle()), exercise, parent);
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach so a detached fragment receives no further
        // group callbacks.
        ShopController.getInstance().removeGroupsListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_piece_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerContainer = (LinearLayout) view.findViewById(Ids.header_container);
        listContainer = (LinearLayout) view.findViewById(Ids.list_container);
        // Reset so that a recreated view is rebuilt on the next resume even when the selected
        // exercise is unchanged.
        lastExerciseId = null;
        // Created here, before any rebuild can run, because every row built later attaches these
        // listeners.
        pieceClickListener = v -> onPieceClicked(v);
        actionClickListener = v -> onActionClicked(v);
    }

    /**
     * Does not touch the views; they update on the next onResume or groups change. The selection
     * must be non-null, since its pieces are read here.
     */
    public void setExercise(Bundle2 selection) {
        this.selectedExercise = selection;
        this.categories = PieceRepository.getInstance().groupPiecesByGroupId(selection.getPieces());
    }

    @Override
    public void onGroupsChanged(List groups) {
        // The list argument is ignored; views are rebuilt from the stored selection, and only once
        // the containers exist.
        if (getView() != null) {
            rebuild();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ShopController.getInstance().addGroupsListener(this);
    }

    private void startPractice(Product product) {
        if (product != null) {
            // A null product is skipped; the purchase flow runs against the host activity.
            ShopController.getInstance().purchase(this.getActivity(), product);
        }
    }
}
