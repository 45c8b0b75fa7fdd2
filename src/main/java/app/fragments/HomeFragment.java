/*
 * Builds the home screen from two generated sections: a button for each grade group, and a headed
 * list of recent pieces. Groups load once when the view is created. They are redrawn from the
 * available groups whenever the shop controller reports a change, and pieces are reloaded on every
 * resume. Each generated view carries its model object as its tag, and the click listeners read
 * that tag back to open a piece, its info screen or a group screen. The fragment registers with
 * the shop controller on attach and unregisters on detach, so group callbacks arrive only while it
 * is attached.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import org.ixvatec.violinpracticepartner.activity.GetMorePiecesGradeSelectActivity;
import org.ixvatec.violinpracticepartner.activity.MainActivity;
import org.ixvatec.violinpracticepartner.activity.PieceInfoActivity;
import org.ixvatec.violinpracticepartner.activity.SelectProductActivity;

import app.model.Piece;
import app.model.ProductCollection;
import app.repository.GradeRepository;
import app.repository.PieceRepository;
import res.Dimens;
import res.Ids;
import res.LayoutIds;
import res.StringIds;
import shop.ConnectivityChecker;
import shop.GroupsListener;
import shop.PiecesListener;
import shop.ShopController;

public class HomeFragment extends Fragment
        implements View.OnClickListener, PiecesListener, GroupsListener
{
    /**
     * Raw lists: groups holds ProductCollection items and pieces holds Piece items, and the casts
     * in showGroups and showPieces depend on that.
     */
    private List groups;
    private List pieces;
    private ViewGroup groupsContainer;
    private ViewGroup piecesContainer;
    private View.OnClickListener playListener;
    private View        emptyView;
    private Button      morePiecesButton;
    private Button      checkConnectionButton;
    private GradeRepository catalog;
    private PieceRepository pieceStore;
    private View.OnClickListener infoListener;

    public HomeFragment()
    {
        // Both repositories are shared singletons taken at construction, so this screen reads the
        // same data as the others that use them.
        catalog = GradeRepository.getInstance();
        pieceStore = PieceRepository.getInstance();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        return inflater.inflate(LayoutIds.HOME, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    )
    {
        super.onViewCreated(view, savedInstanceState);
        // The first drawing uses getGradeGroups, while later change callbacks use
        // getAvailableGradeGroups instead.
        groups = catalog.getGradeGroups();
        emptyView = view.findViewById(Ids.EMPTY_VIEW);
        piecesContainer = view.findViewById(Ids.PIECES_CONTAINER);
        groupsContainer = view.findViewById(Ids.CONTAINER);
        checkConnectionButton = view.findViewById(Ids.CHECK_CONNECTION_BUTTON);
        morePiecesButton = view.findViewById(Ids.MORE_PIECES_BUTTON);
        // Piece rows are built later, in onResume, which runs after this method, so infoListener
        // and playListener already exist when addPieceRow attaches them. Group buttons use the
        // fragment itself as their listener, so they don't depend on bindListeners.
        showGroups(groups);
        bindListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloaded on every resume, so the section shows the repository's current recent pieces
        // each time the screen comes back to the foreground.
        pieces = pieceStore.getRecentPieces();
        showPieces(pieces);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Paired with the registration in onAttach; without it the singleton controller would keep
        // calling into a detached fragment.
        ShopController.getInstance().removeGroupsListener(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        ShopController.getInstance().addGroupsListener(this);
    }

    private void bindListeners()
    {
        // Both listeners ignore views without a tag and act only when the tag's class is exactly
        // Piece, because getClass is compared with ==, not instanceof.
        infoListener = new View.OnClickListener()
        {
            @Override
            public void  onClick(View view)
            {
                if (view.getTag() == null)
                    return;
                if (view.getTag().getClass() == Piece.class)
                    openPieceInfo((Piece)view.getTag());
            }
        };
        playListener = new View.OnClickListener()
        {
            @Override
            public void  onClick(View view)
            {
                if (view.getTag() == null)
                    return;
                if (view.getTag().getClass() == Piece.class)
                    openPiece((Piece)view.getTag());
            }
        };
        checkConnectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            { showConnectionStatus(); }
        });
        morePiecesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            { openMorePieces(); }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Only Button views are handled here. An exact Piece tag opens the piece and an exact
        // ProductCollection tag opens the group screen. Group buttons from addButton are the ones
        // routed through this method.
        if (Button.class.isAssignableFrom(view.getClass()))
        {
            Button button = (Button)view;
            Object tag = button.getTag();
            if (tag.getClass() == Piece.class)
                openPiece((Piece)tag);
            if (tag.getClass() == ProductCollection.class)
                openGroup((ProductCollection)tag);
        }
    }

    private void addPieceRow(
            Piece piece,
            ViewGroup list,
            boolean addBottomSpacing
    )
    {
        // Inflating with the list as parent but attachToRoot false gives the row layout params
        // from the container; the later cast to LinearLayout.LayoutParams depends on the container
        // producing that type.
        RelativeLayout row =  (RelativeLayout)LayoutInflater.from(getActivity())
                .inflate(LayoutIds.PIECE_ROW, list, false);
        View playArea = row.findViewById(Ids.PLAY_AREA);
        TextView titleView = (TextView)row.findViewById(Ids.PIECE_TITLE);
        TextView artistView = (TextView)row.findViewById(Ids.PIECE_ARTIST);
        titleView.setText(piece.getName());
        artistView.setText(piece.getComposer());
        ImageButton infoButton = (ImageButton)row.findViewById(Ids.INFO_BUTTON);
        infoButton.setOnClickListener(infoListener);
        infoButton.setTag(piece);
        list.addView(row);
        LinearLayout.LayoutParams params;
        // The params object read after addView is the one attached to the row, so changing its
        // bottomMargin in place takes effect.
        params = (LinearLayout.LayoutParams)row.getLayoutParams();
        // The play area and the info button both carry the piece as their tag, so one shared
        // listener instance serves every row.
        playArea.setTag(piece);
        playArea.setOnClickListener(this.playListener);
        // Pieces that cannot be played are shown dimmed
        if (piece.isReady())
        { ViewCompat.setAlpha(row, 1.0f); }
        else
        { ViewCompat.setAlpha(row, 0.5f); }
        // Every row except the last gets spacing: with three pieces, rows 0 and 1 get the bottom
        // margin and row 2 does not.
        if (addBottomSpacing)
        {
            Resources res = getResources();
            params.bottomMargin = res.getDimensionPixelSize(Dimens.ROW_SPACING);
        }
    }

    private void openPieceInfo(Piece piece)
    {
        Intent intent = new Intent(getActivity(), PieceInfoActivity.class);
        // The info activity receives the piece's track id under this extra key.
        intent.putExtra("org.ixvatec.violinpracticepartner.activity.PieceInfo.pieceId", piece.getTrackId());
        startActivity(intent);
    }

    private void showPieces(List pieces)
    {
        // An empty list hides emptyView and returns before removeAllViews, so rows drawn by an
        // earlier call stay in the container.
        if (pieces.size() < 1)
        {
            emptyView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        // Clearing before rebuilding stops repeated resumes from stacking duplicate headers and
        // rows.
        piecesContainer.removeAllViews();
        String header = getString(StringIds.PIECES_HEADER);
        addHeader(header, piecesContainer);
        for (int index = 0; index < pieces.size(); index += 1)
        {
            Piece piece = (Piece)pieces.get(index);
            addPieceRow(piece, piecesContainer, index != pieces.size() - 1);
        }
    }

    private void addButton(
            String text,
            ViewGroup list,
            boolean addBottomSpacing,
            Object tag
    )
    {
        // Group buttons use the fragment itself as their click listener, so taps go through
        // onClick and its tag check.
        LayoutInflater layoutInflater = getLayoutInflater();
        Button button = (Button) layoutInflater
                .inflate(LayoutIds.BUTTON_ITEM, list, false);
        button.setText(text);
        list.addView(button);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        button.setTag(tag);
        button.setOnClickListener(this);
        if (addBottomSpacing)
        {
            Resources res = getResources();
            params.bottomMargin = res.getDimensionPixelSize(Dimens.ROW_SPACING);
        }
    }

    private void addHeader(String text, ViewGroup list)
    {
        View view = LayoutInflater.from(getActivity())
                .inflate(LayoutIds.SECTION_HEADER, list, false);
        TextView textView = (TextView)view.findViewById(Ids.SECTION_HEADER);
        // The header text is uppercased using the device's default locale.
        textView.setText(text.toUpperCase(Locale.getDefault()));
        list.addView(view);
    }

    private void showGroups(List groups)
    {
        groupsContainer.removeAllViews();
        for (int index = 0; index < groups.size(); index += 1)
        {
            // The uppercased label becomes the button text, while the ProductCollection itself
            // goes in as the tag for onClick to read back.
            ProductCollection listGroup = (ProductCollection)groups.get(index);
            String text = listGroup.getLabel().toUpperCase(Locale.getDefault());
            addButton(text, groupsContainer, index != groups.size() - 1, groups.get(index));
        }
    }

    private void openGroup(ProductCollection group)
    {
        Intent intent = new Intent(getActivity(), SelectProductActivity.class);
        intent.putExtra(
                "org.ixvatec.violinpracticepartner.activity.PiecesByProductGroup.productGroupId",
                group.getName()
        );
        startActivity(intent);
    }

    /**
     * Both change callbacks ignore the list they receive and redraw from the repository's
     * available grade groups.
     */
    @Override
    public void onPiecesChanged(List pieces)
    {
        List groups = catalog.getAvailableGradeGroups();
        showGroups(groups);
    }

    @Override
    public void onGroupsChanged(List groups)
    {
        List availableGroups = catalog.getAvailableGradeGroups();
        showGroups(availableGroups);
    }

    private void showConnectionStatus()
    {
        int textId;
        // A status of -1 maps to the unknown text and 0 to the offline text; 1, and any other
        // value through the default case, maps to the online text.
        switch (ConnectivityChecker.getInstance().getStatus())
        {
            case -1:
                textId = StringIds.CONNECTION_UNKNOWN;
                break;
            case 0:
                textId = StringIds.CONNECTION_OFFLINE;
                break;
            case 1:
            default:
                textId = StringIds.CONNECTION_ONLINE;
                break;
        }
        Toast.makeText(getActivity(), textId, Toast.LENGTH_LONG).show();
    }

    private void openPiece(Piece piece)
    {
        // A piece that isn't ready gets a cancelable dialog whose single OK button has no handler,
        // and nothing is launched. A ready piece opens the player activity with its track id.
        if (!piece.isReady())
        {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(StringIds.DIALOG_TITLE);
            builder.setCancelable(true);
            builder.setNeutralButton(StringIds.OK, null);
            builder.setMessage(StringIds.DIALOG_MESSAGE);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(
                "org.ixvatec.violinpracticepartner.activity.MainActivity.EXTRA_PIECE_ID",
                piece.getTrackId()
        );
        startActivity(intent);
    }

    private void openMorePieces()
    {
        Intent intent = new Intent(getActivity(), GetMorePiecesGradeSelectActivity.class);
        startActivity(intent);
    }
}
