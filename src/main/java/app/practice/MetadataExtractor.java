/*
 * Builds AudioInfo records from track path strings. Each path is parsed as a Uri and turned into a
 * file path and a file name that keep any # fragment. When that file exists, its size comes from
 * the file system and its title and artist from embedded tags. create merges several tracks into
 * one record, taking each field from the first track that supplies it.
 */
package app.practice;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import app.model.AudioInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MetadataExtractor implements TrackRepository {

    private Context context;

    public MetadataExtractor(Context context) {
        this.context = context;
    }

    private AudioInfo readId3Tags(AudioInfo track) throws IOException {
        // The retriever is released in finally, so it is freed even when setDataSource or
        // extraction throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(track.getPath()); // Set the absolute path

            // Get associated metadata
            track.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            track.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        } finally {
            retriever.release();
        }

        return track;
    }

    private String buildFileName(Uri uri) {
        String uriString = uri.toString();

        // Check if the URI contains a fragment that occurs after the end of the path
        String fragment = null;
        // The fragment is kept only when # comes after the last slash. For "a/b.mp3#2" the name
        // becomes "b.mp3#2"; when # falls in an earlier segment, it is ignored.
        if (uriString.contains("#") && uriString.indexOf('#') > uriString.lastIndexOf('/')) {
            fragment = uriString.substring(uriString.indexOf('#'));
        }

        String title = uri.getLastPathSegment();
        if (fragment != null) {
            title += fragment;
        }

        return title;
    }

    private String buildPath(Uri uri) {
        String uriString = uri.toString();

        // Read the fragment, if any
        String fragment = null;
        // Unlike buildFileName, this keeps a # wherever it falls. getPath leaves the fragment out,
        // so it is appended back.
        if (uriString.contains("#")) {
            fragment = uriString.substring(uriString.indexOf('#'));
        }

        String path = uri.getPath();
        if (fragment != null) {
            path += fragment;
        }

        return path;
    }

    public AudioInfo create(List trackPaths) {
        AudioInfo audioInfo = new AudioInfo();

        // Extract metadata from URI
        for (int i = 0; i < trackPaths.size(); i++) {
            String path = (String) trackPaths.get(i);

            AudioInfo parsed = parseTrack(path);

            // Insert non-null values for missing fields
            if (audioInfo.getArtist() == null && parsed.getArtist() != null) {
                audioInfo.setArtist(parsed.getArtist());
            }

            if (audioInfo.getFileName() == null && parsed.getFileName() != null) {
                audioInfo.setFileName(parsed.getFileName());
            }

            // A file size of 0 counts as missing, so a later track with a positive size fills it.
            if (audioInfo.getFileSize() == 0 && parsed.getFileSize() > 0) {
                audioInfo.setFileSize(parsed.getFileSize());
            }

            if (audioInfo.getTitle() == null && parsed.getTitle() != null) {
                audioInfo.setTitle(parsed.getTitle());
            }

            if (audioInfo.getPath() == null && parsed.getPath() != null) {
                audioInfo.setPath(parsed.getPath());
            }
        }

        return audioInfo;
    }

    public AudioInfo parseTrack(String path) {
        AudioInfo audioInfo = null;
        Uri uri = Uri.parse(path);

        if (uri != null) {
            audioInfo = readTrack(uri);
        }

        return audioInfo;
    }

    public AudioInfo readTrack(Uri uri) {
        AudioInfo audioInfo = new AudioInfo();

        String path = buildPath(uri);

        audioInfo.setPath(path);

        audioInfo.setFileName(buildFileName(uri));  // Track Filename

        // Read the size of the file
        File file = new File(path);
        // Size and tags are read only for paths that exist on disk; otherwise only the path and
        // file name are set.
        if (file.exists()) {
            audioInfo.setFileSize((int) file.length());

            // Attempt to read ID3 tags
            try {
                // readId3Tags fills this same object, so if it fails, the path, name and size stay
                // set and the error is only logged.
                audioInfo = readId3Tags(audioInfo);
            } catch (Exception e) {
                Log.e("TrackService", "Error getting ID3 tags from track", e);
            }
        }

        return audioInfo;
    }
}
