package app.practice;

import app.model.Bundle2;
import app.model.Piece;
import app.model.Product;
import app.storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PracticeTrackProvider implements PieceLog {

    /**
     * Names follow "<trackName>_<part>.mp3": trackName "song" gives "song_melody.mp3" and
     * "song_accomp.mp3". A matching partName returns only that one; a partName that matches
     * nothing returns all.
     */
    private List buildTrackPaths(Piece piece, String trackName, String partName) {
        // Return the track file names for the piece
        List paths = new ArrayList();

        List names = PartNames.getPartNames(piece);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);

            String trackPath = String.format("%s_%s.mp3", trackName, name);
            if (partName != null && name.equalsIgnoreCase(partName)) {
                // Only the track matching the requested name is returned
                paths.clear();
                paths.add(trackPath);
                break;
            }

            paths.add(trackPath); // Add the entire list of track paths if a specific name was not provided
        }

        return paths;
    }

    private List buildFullPaths(Piece piece, String trackName, String partName) {
        List paths = buildTrackPaths(piece, trackName, partName);

        // Insert full paths
        for (int i = 0; i < paths.size(); i++) {
            String trackPath = (String) paths.get(i);
            // Replaced in place at the same index, so the order from buildTrackPaths is kept.
            paths.remove(i);

            // Construct absolute file paths in the storage directory
            paths.add(i, String.format("%s/%s", AppStorage.getInstance().getStorageDirectory(), trackPath));
        }

        return paths;
    }

    @Override
    public void processTrackList(List pieces) {
        for (Product product : (List<Product>) pieces) {
            // Exact class comparison, so subclasses of Piece or Bundle2 are neither checked nor
            // walked.
            if (product.getClass() == Piece.class) {
                updateTrackState((Piece) product);
            } else if (product.getClass() == Bundle2.class) {
                // Bundles are walked recursively, so nested pieces are updated too.
                processTrackList(product.getPieces());
            }
        }

    }

    /**
     * Returns bare file names; getTrackPaths prefixes them with the storage directory.
     */
    @Override
    public List getTracks(Piece piece, String trackGroup) {
        if (trackGroup.equalsIgnoreCase("performance")) {
            return buildTrackPaths(piece, piece.getPerformanceTrackName(), null);
        }

        if (trackGroup.equalsIgnoreCase("quantized")) {
            return buildTrackPaths(piece, piece.getSubtitle(), null);
        }

        // An unknown group yields an empty list, not an error.
        return new ArrayList();
    }

    @Override
    public boolean hasIncompleteTrack(Product product) {
        boolean hasIncompleteTracks = false;

        // Update Piece states to match what is currently stored on local storage
        processAll(product);

        // Determine if there are any Pieces that can't be played
        List<Piece> pieces = product.getPieces();
        // An empty piece list reports no incomplete tracks.
        for (Piece piece : pieces) {
            if (!piece.isReady()) {
                hasIncompleteTracks = true;
                break;
            }
        }

        return hasIncompleteTracks;
    }

    @Override
    public void updateTrackState(Piece piece) {
        // Check tracks that are required
        boolean ready = true; // Assume true initially

        List trackPaths = getTrackPaths(piece, "performance");
        for (Object trackPath : trackPaths) {
            File file = new File((String) trackPath);
            // After the first missing file, later files are not checked and ready stays false.
            if (ready) {
                ready = file.exists() && file.isFile(); // Stop when a file is not found
            }
        }

        // Check quantized tracks
        if (ready && piece.hasSubtitle()) {
            List quantizedPaths = getTrackPaths(piece, "quantized");
            for (Object trackPath : quantizedPaths) {
                File file = new File((String) trackPath);
                if (!ready) {
                    break;
                }

                ready = file.exists() && file.isFile(); // Stop when a file is not found
            }
        }

        // Update the ready state of the Piece
        piece.setReady(ready);
    }

    @Override
    public void processAll(Product product) {
        processTrackList(product.getPieces());
    }

    public List getTrackPaths(Piece piece, String trackGroup) {
        if (trackGroup.equalsIgnoreCase("performance")) {
            return buildFullPaths(piece, piece.getPerformanceTrackName(), null);
        }

        if (trackGroup.equalsIgnoreCase("quantized")) {
            return buildFullPaths(piece, piece.getSubtitle(), null);
        }

        return new ArrayList();
    }

    /**
     * Like getTrackPaths, but narrowed to partName when it matches a part.
     */
    public List getPaths(Piece piece, String trackGroup, String partName) {
        if (trackGroup.equalsIgnoreCase("performance")) {
            return buildFullPaths(piece, piece.getPerformanceTrackName(), partName);
        }

        if (trackGroup.equalsIgnoreCase("quantized")) {
            return buildFullPaths(piece, piece.getSubtitle(), partName);
        }

        return new ArrayList();
    }
}
