// Stand-in for the ad SDK's client: no ad server here; release() marks the client released.
package app.ads;

public class AdClient {
    boolean released;

    public void release() {
        released = true;
    }
}
