/*
 * Singleton that reports network state as an int by querying ConnectivityManager through the
 * application context on every call.
 */
package shop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.ixvatec.violinpracticepartner.PracticePartnerApplication;

public class ConnectivityChecker {
    private static ConnectivityChecker instance;

    public static ConnectivityChecker getInstance() {
        if (instance == null) {
            instance = new ConnectivityChecker();
        }
        return instance;
    }

    // 1 online, 0 offline, -1 unknown
    public int getStatus() {
        ConnectivityManager manager = (ConnectivityManager) PracticePartnerApplication.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives unknown (-1), not offline.
        if (manager == null) return -1;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline (0).
        return info != null && info.isConnected() ? 1 : 0;
    }
}
