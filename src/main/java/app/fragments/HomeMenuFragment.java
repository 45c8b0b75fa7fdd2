/*
 * Builds the home menu: five buttons, each bound to an action that starts an activity, and a hands
 * button that is hidden when there is nothing to choose between. onViewCreated must call
 * bindButtons first, because the visibility check uses the handsButton field it assigns. The help
 * button opens the same MainActivity as practice, but with a boolean extra set, so that screen can
 * tell the two apart.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import org.ixvatec.violinpracticepartner.activity.AboutActivity;
import org.ixvatec.violinpracticepartner.activity.HandsActivity;
import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.YourPiecesActivity;

import res.Ids;
import res.LayoutIds;
import services.AppServices;
import app.practice.SelectionStore;

public class HomeMenuFragment extends Fragment {

    /**
     * These references are set by bindButtons; only handsButton is used again later, for its
     * visibility.
     */
    private Button practiceButton;
    private Button helpButton;
    private Button yourPiecesButton;
    private Button handsButton;
    private Button aboutButton;
    private SelectionStore selectionStore;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentHomeMenu,container,false);
        return view;
    }

    /**
     * Each button gets its own anonymous listener, which only forwards to the matching open
     * method. The results of findViewById are cast to Button, so the layout must supply Buttons
     * under these ids.
     */
    private void bindButtons(View view) {
        practiceButton = (Button)view.findViewById(Ids.practiceButton);
        practiceButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    openPractice();
                }
            }
        );
        yourPiecesButton = (Button)view.findViewById(Ids.yourPiecesButton);
        yourPiecesButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    openYourPieces();
                }
            }
        );
        handsButton = (Button)view.findViewById(Ids.handsButton);
        handsButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    openHands();
                }
            }
        );
        helpButton = (Button)view.findViewById(Ids.helpButton);
        helpButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {openHelp();}
            }
        );
        aboutButton = (Button)view.findViewById(Ids.aboutButton);
        aboutButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {openAbout();}
            }
        );
    }

    private void openPractice() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    private void openHelp() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The only difference from openPractice is this true flag. The key string must match the
        // one the receiving activity reads.
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_SHOW_HELP",true);
        startActivity(intent);
    }

    private void openYourPieces() {
        Intent intent = new Intent(getActivity(), YourPiecesActivity.class);
        startActivity(intent);
    }

    private void openHands() {
        Intent intent = new Intent(getActivity(), HandsActivity.class);
        startActivity(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        bindButtons(view);
        // The store is fetched from AppServices using the hosting activity each time the view is
        // created.
        selectionStore = AppServices.getInstance().getSelectionStore(getActivity());
        // The hands button is shown only when getHands returns two or more entries. With zero or
        // one it becomes GONE, which, unlike INVISIBLE, also frees its space in the layout.
        handsButton.setVisibility(
            selectionStore.getHands().size() < 2 ?
            View.GONE : View.VISIBLE
        );
    }
}
