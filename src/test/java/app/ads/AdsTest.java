/*
 * Checks that a BeaconSender thread pings the beacon URL with its parameters URL-encoded in
 * insertion order, and that a TimeoutWatchdog releases its AdClient only when its latch is not
 * counted down before the timeout.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ads beacon and watchdog, over the ad SDK stand-ins (UrlPinger logs, AdClient marks release). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void beaconPingsUrlWithEncodedParameters() throws Exception {
        // A LinkedHashMap fixes the order of the parameters in the URL; the space becomes %20 and
        // the & becomes %26.
        Map params = new LinkedHashMap();
        params.put("action", "timeout");
        params.put("note", "a b&c");
        BeaconSender sender = new BeaconSender(new AdClient(), params);
        sender.start();
        sender.join();
        assertEquals("ping https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps&action=timeout&note=a%20b%26c",
                ShadowLog.getLogsForTag("UrlPinger").get(0).msg);
    }

    @Test
    public void watchdogReleasesClientOnlyWhenTimeRunsOut() throws Exception {
        AdClient late = new AdClient();
        // A 20 ms timeout with no countdown lets the watchdog expire, and join waits for its
        // thread to end.
        TimeoutWatchdog expired = new TimeoutWatchdog(late, 20);
        expired.join();
        assertTrue(late.released);
        assertTrue(expired.timedOut);

        AdClient loaded = new AdClient();
        TimeoutWatchdog answered = new TimeoutWatchdog(loaded, 10000);
        // Counting down answers the watchdog long before its 10 s timeout, so its thread ends
        // without releasing the client.
        answered.latch.countDown();
        answered.join(5000);
        assertFalse(answered.isAlive());
        assertFalse(loaded.released);
        assertFalse(answered.timedOut);
    }
}
