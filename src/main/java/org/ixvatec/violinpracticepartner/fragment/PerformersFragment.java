/*
 * Shows two toggle buttons and turns their states into per-part volumes for the piece set on the
 * inherited base fragment. The calls run in lifecycle order. onCreateView fetches the selection
 * store, onViewCreated binds the toggles and attaches one shared listener, and onResume reloads
 * the toggle icons from the store's selected hand. Each toggle change calls the inherited
 * applyPartVolumes, which can read the current on/off pattern through getPartVolumes. Track paths
 * are looked up through the inherited pieceLog for the inherited piece.
 */
package org.ixvatec.violinpracticepartner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.ixvatec.violinpracticepartner.view.ToggleImageButton;

import services.AppServices;
import app.fragments.PieceBaseFragment;
import app.model.ExamLevel;
import app.model.Piece;
import res.Ids;
import res.LayoutIds;
import app.practice.SelectionStore;

public class PerformersFragment extends PieceBaseFragment {

    private ToggleImageButton firstToggle;
    private ToggleImageButton secondToggle;

    /**
     * Reloaded from the store on every resume, so a selection changed on another screen shows up
     * when this fragment returns to the foreground.
     */
    private ExamLevel performerConfig;

    private SelectionStore performerRepository;

    private void initServices() {
        performerRepository = AppServices.getInstance().getSelectionStore(getActivity());
    }

    private void bindViews(View view) {
        firstToggle = view.findViewById(Ids.first_toggle);
        secondToggle = view.findViewById(Ids.second_toggle);
    }

    /**
     * Needs bindViews and initServices to have run already, which onCreateView and onViewCreated
     * guarantee before onResume is called.
     */
    private void updateToggleImages() {
        performerConfig = performerRepository.getSelectedHand();
        firstToggle.setImageResource(performerConfig.getFirstToggleIcon());
        firstToggle.setAltImageResource(performerConfig.getFirstToggleAltIcon());
        secondToggle.setImageResource(performerConfig.getSecondToggleIcon());
        secondToggle.setAltImageResource(performerConfig.getSecondToggleAltIcon());
    }

    private void setToggleListeners() {
        // A single listener serves both toggles, so flipping either one re-applies the volumes of
        // every part, not just the one that changed.
        ToggleImageButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> applyPartVolumes();
        firstToggle.setOnCheckedChangeListener(listener);
        secondToggle.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onPieceSet(Piece piece) {
    }

    @Override
    public int[] getPartVolumes() {
        // Index 0 is the first part and index 1 the second; for example, first checked and second
        // unchecked gives {100, 0}.
        return new int[]{ firstToggle.isChecked() ? 100 : 0, secondToggle.isChecked() ? 100 : 0 };
    }

    @Override
    public List getTrackPaths(String version) {
        return pieceLog.getTrackPaths(piece, version);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToggleImages();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setToggleListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The store is fetched here so that it exists before onResume calls updateToggleImages.
        initServices();
        return inflater.inflate(LayoutIds.fragment_performers, container, false);
    }


}
