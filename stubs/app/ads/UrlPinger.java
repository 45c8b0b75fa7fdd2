// Stand-in for the ad SDK's URL pinger: no ad server here, so the URL is only logged.
package app.ads;

import android.util.Log;

public class UrlPinger {

    public static void ping(String url) {
        Log.d("UrlPinger", "ping " + url);
    }
}
