package app.storage;

import java.io.File;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;

public class AppStorage {
    private static AppStorage instance;

    public static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    // Demo tracks, downloaded tracks and the track lookup share this app-private folder
    public String getStorageDirectory() {
        return new File(PracticePartnerApplication.applicationContext.getFilesDir(), "pieces").getPath();
    }
}
