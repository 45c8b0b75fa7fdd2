/*
 * Runs a timer thread that releases an AdClient unless the caller counts down the latch first. The
 * constructor starts the thread at once, so counting down the latch within timeoutMillis is the
 * only way to cancel. If the wait runs out, or the thread is interrupted, the client is released
 * and timedOut is set.
 */
package app.ads;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutWatchdog extends Thread
{
    /**
     * The reference is weak, so the watchdog does not keep the client alive; if the client has
     * been collected, onTimeout does nothing.
     */
    private final WeakReference adRef;
    private final long timeoutMillis;
    final CountDownLatch latch;
    boolean timedOut;

    public TimeoutWatchdog(AdClient client, long timeoutMillis)
    {
        this.adRef = new WeakReference(client);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        start();
    }

    private final void onTimeout() {
        AdClient adInstance = (AdClient) this.adRef.get();
        if (adInstance == null) {
            return;
        }

        // Release the client that is still referenced
        adInstance.release();

        // Set the timedOut flag to true
        this.timedOut = true;
    }

    public final void run() {
        try {
            boolean countedDown = this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS);
            if (countedDown) {
                return;
            }

            onTimeout();
        } catch (InterruptedException interruptedException) {
            onTimeout();
        }
    }
}
