package app.model;

public class AudioInfo {

    private int sequence;
    private String title;
    private String alias;
    private String folder;
    private String fileName;

    public AudioInfo() {
    }

    public String getDisplayName() {
        if (alias != null && !"".equals(alias)) {
            return alias;
        }

        return fileName;
    }

    public String[] getAudioFileNames() {
        String[] fileNames = new String[2];
        fileNames[0] = folder + fileName  + "_melody";
        fileNames[1] = folder + fileName + "_accomp";

        return fileNames;
    }

    public String getTitle() {
        return title;
    }
    public String getFileName() {
        return fileName;
    }
    public int getSequence() {
        return sequence;
    }
    public String getAlias() {
        return alias;
    }
    public String getFolder() {
        return folder;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public void setFolder(String folder) {
        this.folder = folder;
    }
}
