/*
 * Lists pieces grouped by grade for the selection the host passes to setSelection. Taps lead to
 * practice, to a piece info screen, or to a screen for getting more pieces. onCreate fetches the
 * piece log and onViewCreated binds the views and shared listeners. setSelection groups the pieces
 * and must run before onResume for anything to show. onResume rebuilds the list only when the
 * group name or syllabus has changed, then hands every section's pieces to the piece log. Rows
 * store their Piece as a view tag, so two shared listeners serve all rows.
 */
package app.fragments;

import android.app.AlertDialog;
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

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import org.ixvatec.violinpracticepartner.activity.GetMorePiecesGradeSelectActivity;
import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.PieceInfoActivity;

import app.model.Bundle2;
import app.model.ItemGroup;
import app.model.Piece;
import app.model.ProductCollection;
import app.repository.PieceRepository;
import res.Dimens;
import res.Ids;
import res.LayoutIds;
import res.StringIds;
import services.AppServices;
import app.practice.PieceLog;
import app.util.Strings;

/**
 * Piece listing to allow selection of pieces for practice.
 */
public class PieceListFragment extends Fragment {

    private LinearLayout container;
    private Button getMoreButton;
    private List<ItemGroup> gradeSections;
    private ProductCollection productGroup;
    private String syllabus;
    private Bundle2 product;
    /**
     * Group name and syllabus from the last rebuild, null until the first one; refreshSections
     * compares against them to skip rebuilds.
     */
    private String lastGroupKey;
    private String lastSyllabus;
    private PieceLog pieceLog;
    private View.OnClickListener infoClickListener;
    private View.OnClickListener pieceClickListener;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflate.inflate(
            LayoutIds.fragmentPieceList,
            container, false
        );
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = (LinearLayout) view.findViewById(Ids.pieceListContainer);
        this.getMoreButton = view.findViewById(Ids.getMoreButton);
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pieceLog = AppServices.getInstance().getPieceLog();
    }

    /**
     * The two row listeners are created once here and shared by every row built later, so this
     * must run before refreshSections adds rows. Each listener reads the tapped view's tag to find
     * its piece.
     */
    private void bindListeners() {

            infoClickListener = view -> onInfoClick(view);

            pieceClickListener = view -> onPieceClick(view);

            getMoreButton.setOnClickListener(
                view -> onGetMoreClick(view)
            );

    }

    private void onGetMoreClick(View view) {
        openGetMore();
    }

    private void openGetMore() {
        Intent i = new Intent(getActivity(), GetMorePiecesGradeSelectActivity.class);
        startActivity(i);
    }

    private void onInfoClick(View view) {
        // The class check is exact, so a tag whose class is a subclass of Piece is ignored.
        if (view.getTag()!=null && view.getTag().getClass()==Piece.class) {
            openPieceInfo((Piece)view.getTag());
        }
    }

    private void onPieceClick(View view) {
        if (view.getTag()!=null && view.getTag().getClass()==Piece.class) {
            choosePiece((Piece)view.getTag());
        }
    }

    private void choosePiece(Piece piece) {
        // Pieces that are not ready are only dimmed and can still be tapped, so this branch shows
        // a cancelable dialog instead. Its OK button has no listener and just dismisses the
        // dialog.
        if (piece.isReady()) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_PIECE_ID", piece.getTrackId());
            startActivity(intent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringIds.pieceUnavailableTitle);
            builder.setCancelable(true);
            builder.setNeutralButton(StringIds.ok, null);
            builder.setMessage(StringIds.pieceUnavailableMessage);
            builder.create().show();
        }
    }

    private void openPieceInfo(Piece piece)
    {
        Intent i = new Intent(getActivity(), PieceInfoActivity.class);
        i.putExtra(
            "org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId",
            piece.getTrackId()
        );
        startActivity(i);
    }

    /**
     * A null or empty key gets the ungraded heading; any other key is formatted into the grade
     * title. Every piece row is added with bottom spacing.
     */
    private void addGradeSection(ItemGroup gradeSection, ViewGroup parent, boolean hasMore) {
        LinearLayout section = new LinearLayout(getActivity());
        section.setOrientation(LinearLayout.VERTICAL);
        if (gradeSection.getKey()==null || gradeSection.getKey().equals("")) {
            addGradeHeader(getString(StringIds.ungradedTitle), section);
        }
        else {
            addGradeHeader(getString(StringIds.gradeTitle,gradeSection.getKey()), section);
        }
        for (int i = 0; i < gradeSection.getPieces().size(); i++)
        {
            addPieceRow((Piece) gradeSection.getPieces().get(i), section, true);
        }
        parent.addView(section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addGradeHeader(String title, ViewGroup parent) {
        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(LayoutIds.gradeHeader, parent, false);
        TextView label = header.findViewById(Ids.gradeHeaderText);
        // The title is uppercased with the device's default locale, so casing follows the user's
        // language rules.
        label.setText(title.toUpperCase(Locale.getDefault()));
        parent.addView(header);
    }

    private void addPieceRow(Piece piece, ViewGroup parent, boolean addBottomSpacing) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating against the parent without attaching gives the row LinearLayout params from
        // the section, and the later cast relies on that. The bottom margin is set on those params
        // after the row is added.
        View row = inflater.inflate(LayoutIds.pieceRow, parent, false);
        RelativeLayout rowLayout = (RelativeLayout) row;
        View selectArea = rowLayout.findViewById(Ids.pieceSelectArea);
        TextView title = rowLayout.findViewById(Ids.title);
        // Trace: number "3" and name "Minuet" go through the composerAndTitle format with both
        // values. A null or empty number shows the name alone.
        if (piece.getNumber()!= null && !"".equals(piece.getNumber())) {
            title.setText(getString(StringIds.composerAndTitle, piece.getNumber(), piece.getName()));
        }
        else {
            title.setText(piece.getName());
        }
        TextView artist = rowLayout.findViewById(Ids.artist);
        artist.setText(piece.getComposer());
        ImageView infoImage = (ImageView) rowLayout.findViewById(Ids.infoButton);
        infoImage.setOnClickListener(infoClickListener);
        infoImage.setTag(piece);
        parent.addView(row);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)rowLayout.getLayoutParams();
        selectArea.setTag(piece);
        selectArea.setOnClickListener(pieceClickListener);
        // Dim pieces that cannot be chosen
        if (piece.isReady()) {
            ViewCompat.setAlpha(rowLayout, 1.0f);
        }
        else {
            ViewCompat.setAlpha(rowLayout, 0.5f);
        }
        if (addBottomSpacing) {
            p.bottomMargin = getResources().getDimensionPixelSize(Dimens.pieceRowSpacing);
        }
    }

    /**
     * Rebuilds when nothing has been built yet (lastGroupKey null), when the group name differs,
     * or when the syllabus differs by Strings.areEqual. Example: returning with the same group and
     * syllabus keeps the existing views.
     */
    private void refreshSections() {
        String nextKey = productGroup!=null ? productGroup.getName() : null;
        if (
            this.lastGroupKey == null ||
            !this.lastGroupKey.equals(nextKey) ||
            !Strings.areEqual(this.lastSyllabus,syllabus)
        ) {
            container.removeAllViews();
            if (this.gradeSections != null) {
                for (int i = 0; i < gradeSections.size(); i++)
                {
                    ItemGroup gradeSection = gradeSections.get(i);
                    addGradeSection(gradeSection, container, i != gradeSections.size()-1);
                }
            }
            this.lastGroupKey = productGroup !=null ? productGroup.getName() : null;
            this.lastSyllabus = syllabus;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSections();
        // This runs on every resume, even when the views were not rebuilt, so the piece log sees
        // each section's pieces every time the screen returns.
        if (gradeSections!=null) {
            for(ItemGroup section : gradeSections) {
                pieceLog.processTrackList(section.getPieces());
            }
        }
    }

    /**
     * productGroup is dereferenced at once, so it must not be null. The grouped sections are
     * recomputed here, but the views change only at the next onResume.
     */
    public void setSelection(ProductCollection productGroup, String syllabus, Bundle2 product) {
        this.productGroup = productGroup;
        this.syllabus = syllabus;
        this.product = product;
        this.gradeSections = PieceRepository.getInstance().filterAndGroupPieces(
            this.productGroup.getAllPieces(), this.syllabus, this.product
        );
    }
}
