package app.practice;

import app.model.Piece;
import app.model.Product;

import java.util.List;

/**
 * Contract for checking which pieces have their track files present and for listing the track
 * paths of a piece's performance or quantized group.
 */
public interface PieceLog {

    void updateTrackState(Piece piece);

    void processAll(Product product);

    void processTrackList(List trackList);

    List getTrackPaths(Piece piece, String trackGroup);

    List getTracks(Piece piece, String trackGroup);

    boolean hasIncompleteTrack(Product product);
}
