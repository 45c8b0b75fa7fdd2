/*
 * Base for fragments that present a piece. It fetches the practice log and playback controller
 * from the service singletons when the view is created. Subclasses supply the track paths and
 * per-part volumes and react to setPiece through onPieceSet.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.practice.PieceLog;
import app.model.Piece;
import app.player.PlaybackController;
import services.AppServices;
import services.PlayerServices;

public abstract class PieceBaseFragment extends Fragment
{
    protected PlaybackController playbackController;
    protected PieceLog pieceLog;
    private Listener listener;
    protected Piece piece = null;

    public interface Listener
    {}

    protected abstract void onPieceSet(Piece piece);

    private void initServices()
    {
        AppServices app = AppServices.getInstance();
        pieceLog = app.getPieceLog();
        PlayerServices player = PlayerServices.getInstance();
        playbackController = player.getPlaybackController();
    }

    public void setPiece(Piece piece)
    {
        // The field is assigned before onPieceSet runs, so subclasses can read this.piece inside
        // their override.
        this.piece = piece;
        onPieceSet(piece);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        // Services are fetched before any view exists, so a subclass that calls super.onCreateView
        // first has them ready.
        initServices();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void applyPartVolumes()
    {
        // The volume at array index i goes to part i: for {80, 0}, part 0 gets 80 and part 1 gets
        // 0.
        int[] volumes = getPartVolumes();
        for (int index = 0; index < volumes.length; index += 1)
        { playbackController.setPartVolume(index, volumes[index]); }
    }

    public abstract List getTrackPaths(String version);

    public void setListener(Listener listener)
    { this.listener = listener; }

    public abstract int[] getPartVolumes();
}
