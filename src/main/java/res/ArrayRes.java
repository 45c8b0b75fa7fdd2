/*
 * Exposes the app's R.array ids for file type extensions, keys and labels.
 */
package res;

import org.ixvatec.violinpracticepartner.R;

public final class ArrayRes {
    public static final int fileTypeExtensions = R.array.fileTypeExtensions;
    public static final int fileTypeKeys = R.array.fileTypeKeys;
    public static final int fileTypeLabels = R.array.fileTypeLabels;
}
