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
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(track.getFolder()); // Set the absolute path

            // Get associated metadata
            track.setAlias(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            track.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        } finally {
            retriever.release();
        }

        return track;
    }

    private String buildTitle(Uri uri) {
        String temp = uri.toString();

        // Check if the URI contains a fragment that occurs after the end of the path
        String fragment = null;
        if (temp.contains("#") && temp.indexOf('#') > temp.lastIndexOf('/')) {
            fragment = temp.substring(temp.indexOf('#'));
        }

        String title = uri.getLastPathSegment();
        if (fragment != null) {
            title += fragment;
        }

        return title;
    }

    private String buildPath(Uri uri) {
        String temp = uri.toString();

        // Read the fragment, if any
        String fragment = null;
        if (temp.contains("#")) {
            fragment = temp.substring(temp.indexOf('#'));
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
            if (audioInfo.getTitle() == null && parsed.getTitle() != null) {
                audioInfo.setTitle(parsed.getTitle());
            }

            if (audioInfo.getFileName() == null && parsed.getFileName() != null) {
                audioInfo.setFileName(parsed.getFileName());
            }

            if (audioInfo.getSequence() == 0 && parsed.getSequence() > 0) {
                audioInfo.setSequence(parsed.getSequence());
            }

            if (audioInfo.getAlias() == null && parsed.getAlias() != null) {
                audioInfo.setAlias(parsed.getAlias());
            }

            if (audioInfo.getFolder() == null && parsed.getFolder() != null) {
                audioInfo.setFolder(parsed.getFolder());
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

        audioInfo.setFolder(path);

        String temp = buildTitle(uri);
        audioInfo.setFileName(temp);  // Track Filename

        // Read the size of the file
        File file = new File(path);
        if (file.exists()) {
            audioInfo.setSequence((int) file.length());

            // Attempt to read ID3 tags
            try {
                audioInfo = readId3Tags(audioInfo);
            } catch (Exception e) {
                Log.e("TrackService", "Error getting ID3 tags from track", e);
            }
        }

        return audioInfo;
    }
}
