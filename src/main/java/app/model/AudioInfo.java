/*
 * Holds metadata for one audio item (size, artist, title, a directory path and a base file name),
 * filled through setters after the no-argument constructor. Two methods derive values from these
 * fields: a display name and a pair of file names.
 */
package app.model;

public class AudioInfo {

    private int fileSize;
    private String artist;
    private String title;
    private String path;
    private String fileName;

    public AudioInfo() {
    }

    /**
     * Falls back to the file name when the title is null or empty. A title made only of spaces is
     * still returned as is.
     */
    public String getDisplayName() {
        if (title != null && !"".equals(title)) {
            return title;
        }

        return fileName;
    }

    /**
     * Builds both names by plain concatenation, so path must already end in its separator.
     * Example: path "a/" and fileName "x" give "a/x_melody" and "a/x_accomp".
     */
    public String[] getAudioFileNames() {
        String[] fileNames = new String[2];
        fileNames[0] = path + fileName  + "_melody";
        fileNames[1] = path + fileName + "_accomp";

        return fileNames;
    }

    public String getArtist() {
        return artist;
    }
    public String getFileName() {
        return fileName;
    }
    public int getFileSize() {
        return fileSize;
    }
    public String getTitle() {
        return title;
    }
    public String getPath() {
        return path;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setPath(String path) {
        this.path = path;
    }
}
