package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.Piece;
import res.DrawableIds;
import res.Ids;
import res.LayoutIds;
import res.StringIds;

/**
 * Shows the fields of one piece as stacked sections. Backgrounds alternate light and dark, and the
 * first and last sections get their own drawables.
 */
public class PieceDetailsFragment extends Fragment {

    private LinearLayout container;
    private Piece piece;
    private String renderedKey = null;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(LayoutIds.fragmentPieceDetails, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = (LinearLayout) view.findViewById(Ids.detailsContainer);
    }

    /**
     * setPiece has to be called before the fragment resumes, because rendering happens here and
     * not at view creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        renderPiece(this.piece, this.container);
    }

    private void renderPiece(Piece p, ViewGroup parent) {
        // Skips the rebuild when the same track id is already shown, so resuming with the same
        // piece keeps the existing views.
        if (
            renderedKey != null &&
            renderedKey.equals(piece.getTrackId())
        ) {
            return;
        }
        container.removeAllViews();
        // Sections are counted up front with the same tests as the adds below, so addSectionAt can
        // tell which one is last. Both sets of tests must change together.
        int sectionCount = 1;
        boolean hasCode = p.getCode() != null && (!p.getCode().equals(""));
        if (hasCode) {
            sectionCount++;
        }
        if ((p.getComposer() != null && !p.getComposer().equals(""))) {
            sectionCount++;
        }
        if ((p.getArranger() != null && !p.getArranger().equals(""))) {
            sectionCount++;
        }
        if ((p.getTonality() != null && !p.getTonality().equals(""))) {
            sectionCount++;
        }
        // For example, name, composer and tonality alone give a count of 3. They take indices 0, 1
        // and 2, with light-first, dark-middle and light-last backgrounds.
        int currentSection = 0;
        addSectionAt(
            p.getName(),
            getResources().getString(StringIds.nameHeader),
            parent, currentSection, sectionCount
        );
        currentSection++;
        if (hasCode) {
            addSectionAt(
                p.getCode(),
                getResources().getString(StringIds.codeHeader),
                parent, currentSection, sectionCount
            );
            currentSection++;
        }
        if ((p.getComposer() != null && !p.getComposer().equals(""))) {
            addSectionAt(
                p.getComposer(),
                getResources().getString(StringIds.artistHeader),
                parent, currentSection, sectionCount
            );
            currentSection++;
        }
        if ((p.getArranger() != null && !p.getArranger().equals(""))) {
            addSectionAt(
                p.getArranger(),
                getResources().getString(StringIds.genreHeader),
                parent, currentSection, sectionCount
            );
            currentSection++;
        }
        if ((p.getTonality() != null && !p.getTonality().equals(""))) {
            // Tonality has a null header, so its label view is removed.
            addSectionAt(p.getTonality(), null, parent, currentSection, sectionCount);
        }
        // Set only after all sections are added.
        this.renderedKey = piece.getTrackId();
    }

    /**
     * Adds a section to the details display.
     * @param section The section to add.
     * @param header The labelling text for the section.
     * @param parent The parent view to add the section to.
     * @param sectionNo The number of the section.
     * @param sectionCount The number of total sections to add.
     */
    private void addSectionAt(String section, String header, ViewGroup parent, int sectionNo, int sectionCount)
    {
        // Odd indices use the dark background, so index 0, the name, is always light.
        addSection(
            section, header, parent,
            sectionNo==0, sectionNo == sectionCount-1,
            sectionNo%2==1
        );
    }

    /**
     * Adds a section to the details display.
     * @param section The section to add.
     * @param header The labelling text for the section.
     * @param parent The parent view to add the section to.
     * @param isFirst True if the section is first in the set of sections to add.
     * @param isLast True if the section is the last in the set of sections to add.
     * @param darkBg True to use the alternate background.
     */
    private void addSection(
        String section, String header,
        ViewGroup parent,
        boolean isFirst, boolean isLast,
        boolean darkBg
    ) {

        RelativeLayout view =
            (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(
            LayoutIds.detailSection,null
        );

        LinearLayout bg = (LinearLayout)view.findViewById(Ids.sectionBackground);
        TextView tv = (TextView)view.findViewById(Ids.title);
        // Section text goes through Html.fromHtml, so markup in piece fields is rendered rather
        // than shown literally.
        tv.setText(Html.fromHtml(section));
        TextView sv = (TextView)view.findViewById(Ids.sectionLabel);
        // A null or empty header removes the label from its background layout instead of leaving a
        // blank line.
        if (header==null || header.equals("")) {
            bg.removeView(sv);
        }
        else {
            sv.setText(header);
        }
        if (darkBg) {
            if (isLast && isFirst) {
                view.setBackgroundResource(DrawableIds.sectionDarkSingle);
            } else if (isLast && !isFirst) {
                view.setBackgroundResource(DrawableIds.sectionDarkLast);
            } else if (!isLast && isFirst) {
                view.setBackgroundResource(DrawableIds.sectionDarkFirst);
            } else {
                view.setBackgroundResource(DrawableIds.sectionDarkMiddle);
            }
        }
        else {
            if (isLast && isFirst) {
                view.setBackgroundResource(DrawableIds.sectionLightSingle);
            } else if (isLast && !isFirst) {
                view.setBackgroundResource(DrawableIds.sectionLightLast);
            } else if (!isLast && isFirst) {
                view.setBackgroundResource(DrawableIds.sectionLightFirst);
            } else {
                view.setBackgroundResource(DrawableIds.sectionLightMiddle);
            }
        }
        // Added last, after the background is chosen. The null-root inflate leaves the layout
        // params to the parent's defaults.
        parent.addView(view);
    }

    public void setPiece(Piece piece)
    {
        this.piece = piece;
    }
}
