/*
 * Tells whether a file path ends in a supported extension by comparing the text after its last
 * dot, ignoring case, against a string array loaded from resources.
 */
package app.practice;

import android.content.Context;
import android.content.res.Resources;

import res.ArrayRes;

public class ExtensionFilter implements ExtensionMatcher {

    private String[] extensions;
    private String[] keys;
    private String[] labels;

    public ExtensionFilter(Context context) {
        // Load the extension arrays from resources
        Resources resources = context.getResources();
        this.keys = resources.getStringArray(ArrayRes.fileTypeKeys);
        this.extensions = resources.getStringArray(ArrayRes.fileTypeExtensions);
        this.labels = resources.getStringArray(ArrayRes.fileTypeLabels);
    }

    /**
     * For "dir/song.MP3" the last token is "MP3". For "my.dir/track" it is "dir/track", because a
     * dot anywhere in the path counts, not only a dot in the file name.
     */
    private String getExtension(String filePath) {
        // no '.' means there is no extension
        if (!filePath.contains(".")) {
            return "";
        }

        String[] tokens = filePath.split("\\.");
        return tokens[tokens.length - 1];
    }

    @Override
    public boolean isSupported(String filePath) {
        boolean supported = false;
        String extension = getExtension(filePath);

        // Case is ignored, so "MP3" matches "mp3", and the loop stops at the first match.
        for (String supportedExtension : this.extensions) {
            if (supportedExtension.equalsIgnoreCase(extension)) {
                supported = true;
                break;
            }
        }
        return supported;
    }
}
