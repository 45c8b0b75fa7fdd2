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
import app.services.AppServices;
import app.storage.SelectionStore;

public class HomeMenuFragment extends Fragment {

    private Button practiceButton;
    private Button helpButton;
    private Button yourPiecesButton;
    private Button handsButton;
    private Button aboutButton;
    private SelectionStore pieceStore;

    @Override
    public View x0(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentHomeMenu,container,false);
        return view;
    }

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
        Intent intent = new Intent(m(), MainActivity.class);
        G1(intent);
    }

    private void openHelp() {
        Intent intent = new Intent(m(), MainActivity.class);
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_SHOW_HELP",true);
        G1(intent);
    }

    private void openYourPieces() {
        Intent intent = new Intent(m(), YourPiecesActivity.class);
        G1(intent);
    }

    private void openHands() {
        Intent intent = new Intent(m(), HandsActivity.class);
        G1(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(m(), AboutActivity.class);
        G1(intent);
    }

    @Override
    public void S0(View view, Bundle savedInstanceState) {
        super.S0(view,savedInstanceState);
        bindButtons(view);
        pieceStore = AppServices.getInstance().getSelectionStore(m());
        handsButton.setVisibility(
            pieceStore.getGrades().size() < 2 ?
            View.GONE : View.VISIBLE
        );
    }
}
