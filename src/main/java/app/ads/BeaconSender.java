/*
 * Reports a map of string pairs on its own thread by appending each pair as a query parameter to a
 * fixed reporting URL and pinging that URL.
 */
package app.ads;

import android.net.Uri;

import java.util.Map;

final class BeaconSender extends Thread {
    final Map params;

    BeaconSender(AdClient adObject, Map map) {
        this.params = map;
    }

    public final void run() {
        Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();

        // A key or value that is not a String throws ClassCastException here, which ends the
        // thread.
        for (Object key : params.keySet()) {
            String strKey = (String) key;
            String value = (String) params.get(strKey);
            builder.appendQueryParameter(strKey, value);
        }

        UrlPinger.ping(builder.build().toString());
    }
}
